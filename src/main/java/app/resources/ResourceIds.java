/*
 * Holds a single integer resource id constant, stringId.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int stringId=2131099734;


}

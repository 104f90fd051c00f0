/*
 * Immutable pair of a display name and a package name, set once in the constructor and only read
 * afterwards.
 */
package common;

/**
 * One entry of the launcher's app list: the name shown in the row and the package its store page
 * is opened for.
 */
public class AppItem {

    private final String name;
    private final String packageName;

    public AppItem(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}

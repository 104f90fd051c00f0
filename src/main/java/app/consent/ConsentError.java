/*
 * Holds an error code and message as a pair that is fixed in the constructor and read back
 * unchanged.
 */
package app.consent;

/**
 * Class representing consent error.
 */
public class ConsentError {

  private final int code;
  private final String message;

  public ConsentError(int errorCode, String errorMessage) {
    this.code = errorCode;
    this.message = errorMessage;
  }

  public int getCode() {
    return this.code;
  }

  public String getMessage() {
    return this.message;
  }
}

/*
 * Checked exception that carries a numeric code beside its message, readable through the public
 * final code field.
 */
package cn.com.garrivik.sdk.core.exception;

public class AbException extends Exception {

    public final int code;

    public AbException(int code, String message) {
        super(message);
        this.code = code;
    }
}

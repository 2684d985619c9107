package com.solranor.sophia.beans;

/**
 * Error body returned by the server (a fault with "Message" and "ExceptionDetail"); only the
 * message text is read.
 */
public class DadosRetornoErro {

    /**
     * Matches the "Message" key of the error body; under another name it stays null.
     */
    private String Message;

    public String getMessage() {
        return Message;
    }
}

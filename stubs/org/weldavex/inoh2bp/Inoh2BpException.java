// Stands in for the separate INOH-to-BioPAX converter's failure (org.weldavex.inoh2bp.Inoh2BpException).
package org.weldavex.inoh2bp;

public class Inoh2BpException extends Exception {
    public Inoh2BpException(String message, Throwable cause) {
        super(message, cause);
    }
}

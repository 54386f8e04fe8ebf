package com.tallarix.rice.dashboardsuite.util.validator;

/**
 * Provides the details of a validation operation against a specified Element object.
 */
public class ValidationStatus {

	/**
	 * The severities are bit flags tested with &, not ordered levels. SEVERE_WARN (0x0201) carries
	 * the WARN bit 0x0200, so isWarning() is true for it too.
	 */
	public final static int SEVERITY_OK           = 0x0000; // validation had no issues
	public final static int SEVERITY_INFO         = 0x0100; // information only
	public final static int SEVERITY_WARN         = 0x0200; // worth noting but slightly abnormal
	public final static int SEVERITY_SEVERE_WARN  = 0x0201; // critical issue that does not prevent processing
	public final static int SEVERITY_ERROR        = 0x0400; // preventing processing
	
	private int code;
	private int severity;
	private String message;
	private Throwable exception;

	/**
	 * Severity is not checked. A combined value such as 0x0600 is both a warning and an error.
	 */
	public ValidationStatus(int severity, int code, String message, Throwable exception){
	    this.severity = severity;
	    this.code = code;
	    this.message = message;
	    this.exception = exception;
	}
	
	/**
	 * Checks to see if the object is valid.
	 * @return true if the error flag is not set
	 */
	public boolean isValid() {
	    // True for OK, INFO, WARN and SEVERE_WARN. It is false only when the 0x0400 bit is set.
	    return !isError();
	}
	
	/**
	 * Checks to see if the object is flagged as warning.
	 * @return true if SEVERITY_WARN flag is set
	 */
	public boolean isWarning() {
	    if ((this.severity & SEVERITY_WARN) != 0) {
	        return true;
	    }
	    return false;
	}
	
	/**
     * Checks to see if the object is flagged as informational.
     * @return true if SEVERITY_INFO
     */
	public boolean isInfo() {
	    // OK (0) has no bits set, so it is neither info, warning nor error.
	    if ((this.severity & SEVERITY_INFO) != 0) {
	        return true;
	    }
	    return false;
	}
	
	/**
     * Checks to see if the object is flagged as having an error.
     * @return true if SEVERITY_ERROR
     */
	public boolean isError() {
	    if ((this.severity & SEVERITY_ERROR) != 0) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Checks to see if this status has message with additional information.
	 * @return true if the message is not null or empty 
	 */
	public boolean hasMessage() {
	    // A message made only of whitespace still counts as a message.
	    return (this.message != null && this.message.isEmpty() == false);
	}
	
	/**
	 * Accessor for the internal code associated with this object
	 * @return code
	 */
	public int getCode() {
        return code;
    }
	
	/**
	 * Accessor for the internal severity level for this validation process
	 * @return severity
	 */
	public int getSeverity() {
        return severity;
    }
	
	/**
	 * Provides a description of the current status.
	 * @return status message
	 */
	public String getMessage() {
        return message;
    }
	
	/**
	 * Accessor for the error associated with the invalidation
	 * @return exception
	 */
	public Throwable getException() {
        return exception;
    }

}

/*
 * API failure carrying an exception code, an optional message, and a search id and HTTP response
 * code stored through the AsSearchException base. Constructors without an explicit exceptionCode
 * set GENERAL_PARSING_EXCEPTION (1000). Every constructor sets some subset of message, search id
 * and response code. Fields a constructor does not receive keep their defaults.
 */
package ru.cyvatix.core.http.exception;

public class ApiException extends AsSearchException {

	public static final int GENERAL_PARSING_EXCEPTION = 1000;
	private Integer exceptionCode;
	/**
	 * Null unless one of the message-taking constructors sets it.
	 */
	private String exceptionMessage;

	public ApiException() {
		this.exceptionCode = GENERAL_PARSING_EXCEPTION;
	}

	public ApiException(Exception e) {
		this.exceptionCode = GENERAL_PARSING_EXCEPTION;
	}

	public ApiException(String message, String searchId) {
		this.exceptionCode = GENERAL_PARSING_EXCEPTION;
		setSearchId(searchId);
		this.exceptionMessage = message;
	}

	public ApiException(String message, String searchId, Integer responseCode) {
		this.exceptionCode = GENERAL_PARSING_EXCEPTION;
		setSearchId(searchId);
		this.exceptionMessage = message;
		// responseCode is a field of AsSearchException, assigned directly here.
		this.responseCode = responseCode;
	}

	/**
	 * This constructor and the last two take exceptionCode from the caller, which may be null,
	 * instead of defaulting to 1000.
	 */
	public ApiException(String message, String searchId, Integer responseCode, Integer exceptionCode) {
		setSearchId(searchId);
		this.exceptionMessage = message;
		this.responseCode = responseCode;
		this.exceptionCode = exceptionCode;
	}

	public ApiException(String searchId, Integer responseCode) {
		this.exceptionCode = GENERAL_PARSING_EXCEPTION;
		setSearchId(searchId);
		this.responseCode = responseCode;
	}

	public ApiException(Integer responseCode) {
		this.exceptionCode = GENERAL_PARSING_EXCEPTION;
		this.responseCode = responseCode;
	}

	public ApiException(String searchId, Integer responseCode, Integer exceptionCode) {
		setSearchId(searchId);
		this.responseCode = responseCode;
		this.exceptionCode = exceptionCode;
	}

	public ApiException(Integer responseCode, Integer exceptionCode) {
		this.responseCode = responseCode;
		this.exceptionCode = exceptionCode;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public Integer getExceptionCode() {
		return exceptionCode;
	}

	public void setExceptionCode(Integer exceptionCode) {
		this.exceptionCode = exceptionCode;
	}
}

/*
 * Checked exception for parse failures. It carries a numeric code and an optional message, and the
 * code defaults to GENERAL_PARSING_EXCEPTION (1000) when none is given.
 */
package ru.cyvatix.core.http.exception;

public class ParseException extends Exception {

	public static final int GENERAL_PARSING_EXCEPTION = 1000;
	private Integer exceptionCode;
	private String exceptionMessage;

	public ParseException() {
		this.exceptionCode = GENERAL_PARSING_EXCEPTION;
	}

	public ParseException(Exception e) {
		this.exceptionCode = GENERAL_PARSING_EXCEPTION;
	}

	public ParseException(String message, Integer exceptionCode) {
		this.exceptionMessage = message;
		this.exceptionCode = exceptionCode;
	}

	/**
	 * The message stays null in every constructor except the (String, Integer) one.
	 */
	public ParseException(Integer exceptionCode) {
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

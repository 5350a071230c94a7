package ru.cyvatix.core.http.api;

import ru.cyvatix.core.ParamEncoder;

public class MApiParams extends ApiParams {
	/**
	 * Every parameter value passes through ParamEncoder.encode instead of the inherited handling.
	 */
	@Override
	protected String prepareParam(String value) {

		return ParamEncoder.encode(value);
	}
}

package ru.cyvatix.core.http.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseAsyncLoader<T> {
	public static final int RESPONSE_CODE_UNKNOWN = -1;
	private Call<T> call;

	public void cancel() {
		if (call != null) {
			call.cancel();
		}
	}

	public void load() {

		// Each load replaces the stored call, so cancel reaches only the latest one.
		call = createCall();

		// internal error codes: 34 - bad response code, 44 - missing or invalid data, 35 - request failed
		call.enqueue(new Callback<T>() {
			@Override
			public void onResponse(Call<T> call, Response<T> response) {
				if (isResponseCodeInvalid(response.code())) {
					onError(34, response.code());
				} else if (response.body() == null || !isDataValid(response.body())) {
					onError(44, response.code());
				} else {
					onSuccess(response.body());
				}
			}

			@Override
			public void onFailure(Call<T> call, Throwable t) {
				// No response exists, so the network code is RESPONSE_CODE_UNKNOWN (-1).
				onError(35, RESPONSE_CODE_UNKNOWN);
			}
		});
	}

	protected abstract void onSuccess(T data);

	protected abstract void onError(int errorCodeInternal, int errorCodeNetwork);

	/**
	 * Only codes up to 200 pass, so 201 or 204 are also reported as code 34. Subclasses may
	 * override this.
	 */
	protected boolean isResponseCodeInvalid(int errorCodeNetwork) {
		return errorCodeNetwork > 200;
	}

	protected abstract boolean isDataValid(T data);

	protected abstract Call<T> createCall();
}

/*
 * Universal Image Loader downloader whose network fetch goes through a Retrofit service built by
 * RawApiFactory rather than the base class's own network fetch. A successful response body is
 * returned as a buffered stream that also carries its content length. Any other outcome yields
 * null.
 */
package com.dorveria.handshake.common;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

import com.dorveria.handshake.net.raw.RawApiFactory;
import com.dorveria.handshake.net.raw.RawDownloadApi;

public final class RetrofitImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

	// ************************************************************************************************************
	// Constructors
	// ************************************************************************************************************

	public RetrofitImageDownloader(Context context) {
		super(context);
	}

	// ************************************************************************************************************
	// Protected Methods
	// ************************************************************************************************************

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra)
			throws IOException {
		InputStream inputStream = null;
		RawDownloadApi api =
				RawApiFactory.getInstance().createService(RawDownloadApi.class);
		// Synchronous call on the loader's worker thread; network IOExceptions propagate to the
		// caller.
		Response<ResponseBody> execute = api.fetchStream(imageUri).execute();
		// A non-2xx response does not throw; it falls through to the null return.
		if (execute.isSuccessful()) {
			ResponseBody body = execute.body();
			if (body != null) {
				// Buffers the body stream in 32 KB chunks.
				inputStream = new BufferedInputStream(body.byteStream(), 32 * 1024);
				// ContentLengthInputStream reports the given length through available().
				// contentLength() is -1 when the length is unknown, and the int cast truncates
				// lengths above Integer.MAX_VALUE.
				return new com.nostra13.universalimageloader.core.assist.ContentLengthInputStream(inputStream, (int) body.contentLength());
			}
		}
		// Reached only when the response failed or had no body, so the value is null here.
		return inputStream;
	}

}

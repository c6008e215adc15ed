/*
 * Adapts an OkHttp 3 client to Retrofit's Client interface. Each Retrofit request is copied into
 * an OkHttp request and run synchronously, and the OkHttp response is copied back. Headers are
 * copied one by one in both directions. The request body is streamed from Retrofit's TypedOutput
 * rather than buffered.
 */
package com.pelnonix.schoolinfocore.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;
import okio.BufferedSink;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

/**
 * Runs Retrofit's requests on OkHttp 3, so its Authenticator can renew the token on a 401.
 */
class OkHttp3Client implements Client {

    private final OkHttpClient client;

    OkHttp3Client(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response execute(retrofit.client.Request request) throws IOException {
        // URL, method and body are passed on unchanged. Headers are added rather than set, so
        // repeated names all reach the server.
        Request.Builder builder = new Request.Builder()
                .url(request.getUrl())
                .method(request.getMethod(), createBody(request.getMethod(), request.getBody()));
        for (Header header : request.getHeaders()) {
            builder.addHeader(header.getName(), header.getValue());
        }

        // Blocks the calling thread; a network failure comes out as IOException.
        okhttp3.Response response = client.newCall(builder.build()).execute();

        List<Header> headers = new ArrayList<>();
        Headers responseHeaders = response.headers();
        for (int i = 0; i < responseHeaders.size(); i++) {
            headers.add(new Header(responseHeaders.name(i), responseHeaders.value(i)));
        }

        ResponseBody body = response.body();
        MediaType contentType = body == null ? null : body.contentType();
        // bytes() reads the whole body into memory and closes it, which releases the connection
        // before this method returns.
        byte[] bytes = body == null ? new byte[0] : body.bytes();
        // An empty body becomes null rather than a zero-length TypedByteArray, e.g. a 204 answer
        // reaches Retrofit with no body.
        TypedByteArray typedBody = bytes.length == 0 ? null
                : new TypedByteArray(contentType == null ? null : contentType.toString(), bytes);

        return new Response(request.getUrl(), response.code(), response.message(), headers, typedBody);
    }

    private static RequestBody createBody(String method, final TypedOutput body) {
        if (body == null) {
            // OkHttp wants a body on POST and PUT, even an empty one.
            return HttpMethod.requiresRequestBody(method) ? RequestBody.create(null, new byte[0]) : null;
        }
        // MediaType.parse returns null for a malformed type, which leaves the body without a
        // Content-Type.
        final MediaType mediaType = MediaType.parse(body.mimeType());
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                // Retrofit's length, which is -1 when unknown; OkHttp then sends the body without
                // a fixed length.
                return body.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                body.writeTo(sink.outputStream());
            }
        };
    }
}

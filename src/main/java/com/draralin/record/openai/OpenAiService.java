/*
 * Retrofit interface that posts an OpenAiRequest to a fixed chat completions deployment path with
 * caller-supplied headers, emitting the ChatResponse as an Observable.
 */
package com.draralin.record.openai;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface OpenAiService {
    @POST("/openai/deployments/gpt-35-turbo-16k/chat/completions?api-version=2024-02-01")
    Observable<ChatResponse> createCompletion(@HeaderMap Map<String, String> headerMap, @Body OpenAiRequest request);
}

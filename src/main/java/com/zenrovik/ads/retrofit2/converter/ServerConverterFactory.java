/*
 * Gives Retrofit one response converter for each declared return type. Request bodies are left to
 * other factories, since the base class returns null for them.
 */
package com.zenrovik.ads.retrofit2.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit2 Converter
 *
 */

public class ServerConverterFactory extends Converter.Factory {

  public static ServerConverterFactory create() {
    return new ServerConverterFactory();
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    // The erased class drives the type checks and instantiation, while the full Type carries
    // generic arguments through to deserialize.
    return new ServerResponseBodyConverter<>(getRawType(type), type);
  }

}

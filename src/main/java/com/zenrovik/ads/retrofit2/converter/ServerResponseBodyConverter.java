/*
 * Reads a whole response body as text and turns it into the declared type. JsonDeserializable
 * types are instantiated reflectively and fill themselves from that text, String receives the text
 * as is, and any other type yields null.
 */
package com.zenrovik.ads.retrofit2.converter;

import com.zenrovik.ads.internal.ClassUtils;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.model.JsonDeserializable;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ServerResponseBodyConverter<T> implements Converter<ResponseBody, T>  {

  public final Class<T> tClass;
  public final Type type;

  public ServerResponseBodyConverter(Class<T> tClass, Type type) {
    this.tClass = tClass;
    this.type = type;
  }

  @Override
  public T convert(ResponseBody value) throws IOException {

    T t = null;
    // Try-with-resources closes the body even when reading or parsing throws.
    try (ResponseBody responseBody = value) {
      String strContent = responseBody.string();
      if (tClass != null && JsonDeserializable.class.isAssignableFrom(tClass)) {
        t = ClassUtils.newInstance(tClass);
        if (t != null) {
          ((JsonDeserializable) t).deserialize(strContent, type);
        }
      } else if (tClass == String.class) {
        t = (T) strContent;
      }
    } catch (Throwable e) {
      // IOExceptions reach the caller; any other failure is logged and turned into a null result.
      if (e instanceof IOException) {
        throw (IOException) e;
      } else {
        Log.printStackTrace(e);
        t = null;
      }
    }
    return t;
  }

}

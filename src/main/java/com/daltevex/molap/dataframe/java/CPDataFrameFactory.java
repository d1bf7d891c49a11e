/*
 * Builds data frames from a row-major array or from JSON text read from a URL, and offers one
 * shared instance through getInstance. The string overload escapes spaces and converts the
 * location to a URL. The URL overload reads the whole stream into a string, parses it with the
 * inherited fromJsonString, and wraps the result in a DefaultDataFrame.
 */
package com.daltevex.molap.dataframe.java;

import com.daltevex.data.dataframe.DefaultDataFrame;
import com.daltevex.molap.dataframe.AbstractDataFrameFactory;
import com.daltevex.molap.dataframe.DataFrameFactory;
import com.daltevex.molap.dataframe.MutableDataFrame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class CPDataFrameFactory extends AbstractDataFrameFactory {

  private static final CPDataFrameFactory ourInstance = new CPDataFrameFactory();

  public static CPDataFrameFactory getInstance() {
    return ourInstance;
  }

  public static <V> MutableDataFrame<Integer, String, V> fromRowMajorArray(String[] names, Class[] classes, V[][] data) {
    return new DefaultDataFrame(names, classes, data);
  }

  public void fromJson(String url, DataFrameFactory.Callback callback) throws IOException {
    // Runs on the calling thread: the callback fires only after parsing succeeds, and an
    // IOException propagates without the callback being called.
    callback.dataFrameCreated(fromJSON(url));
  }

  public MutableDataFrame<Integer, String, Object> fromJSON(String location) throws IOException {
    return fromJSON(new URL(location.replaceAll(" ", "%20")));
  }

  public MutableDataFrame<Integer, String, Object> fromJSON(URL url) throws IOException {
    String content =convertStreamToString(url.openStream());
    return new DefaultDataFrame(fromJsonString(content));
  }

  /**
   * Uses the platform default charset and appends "\n" after every line, so the result ends with a
   * newline even when the input does not. The stream is closed in finally, and a failure to close
   * is printed rather than thrown.
   */
  private static String convertStreamToString(InputStream is) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();

    String line = null;

    try {
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return sb.toString();
  }

}

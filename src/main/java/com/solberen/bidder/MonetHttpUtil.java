package com.solberen.bidder;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Random;

/**
 * Provides basic HTTP utilities for the SDK
 */
class MonetHttpUtil {
  private static final Random random = new Random();
  private static final Logger logger = new Logger("Tracking");

  private MonetHttpUtil() {
    // do nothing
  }

  static String base64Encode(String data) {
    if (data == null || data.length() == 0) {
      return "";
    }

    return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING | Base64.NO_WRAP |
        Base64.NO_CLOSE);
  }

  /**
   * Sends an error report so we can auto-detect common errors.
   *
   * @param throwable an optional {@link Throwable} to include in the report
   * @param context   optional information about what this error relates to
   * @see #reportErrorSampled(Throwable, String, double)
   */
  static void reportError(Throwable throwable, String context) {
    // Passes a sampling rate of 0.1, but sendErrorReport does not use it, so every report is sent.
    reportErrorSampled(throwable, context, Constants.defaultSampleRate);
  }

  /**
   * Sends an error report so we can auto-detect common errors.
   *
   * @param throwable     an optional {@link Throwable} to include in the report
   * @param context       optional information about what this error relates to
   * @param percentChance sampling rate between 0 and 1; not applied to the report
   * @see Throwable#printStackTrace(PrintWriter)
   */
  static void reportErrorSampled(Throwable throwable, String context, double percentChance) {
    sendErrorReport(throwable, context, percentChance, null);
  }

  static void sendErrorReport(Throwable throwable, String context, double percentChance, Map<String, String> headers) {
    // No report is sent before the SDK manager exists, because the application id is read from its
    // configuration.
    if (SdkManager.get() == null) {
      return;
    }

    String aid = SdkManager.get().configuration.applicationId;

    if (context == null) {
      context = "";
    }

    Uri.Builder builder = Uri.parse(SdkManager.get().baseUrl + "elog/")
        .buildUpon()
        .appendQueryParameter("aid", aid)
        .appendQueryParameter("cx", context);

    // Without a throwable the body stays null, which base64Encode turns into an empty string.
    String body = null;
    if (throwable != null) {
      builder.appendQueryParameter("en", throwable.getClass().getCanonicalName());
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      throwable.printStackTrace(printWriter);
      body = stringWriter.toString();
    }

    Uri uri = builder.build();

    new Request(headers).execute(new String[]{uri.toString(), "POST", body});
  }

  private static class Request extends AsyncTask {
    private final Map<String, String> headers;

    Request(Map<String, String> headers) {
      this.headers = headers;
    }


    @SuppressLint("DefaultLocale")
    protected Integer executeRequest(String... params) {
      // Any failure, including missing arguments, is reported as 400 rather than thrown.
      if (params == null) {
        return 400;
      }
      try {
        MonetHttpRequest request = new MonetHttpRequest(params[0], params[1]);

        request.prepare();
        request.setConnectTimeout(15000);
        request.setReadTimeout(15000);
        request.setHeader("X-Monet-Version", "3.4.9");
        request.setHeader("X-Monet-Client", "android-native");
        request.setHeader("User-Agent", "AdBidder/SDK 3.4.9");
        request.setHeader("X-AM-Device", DeviceUtil.buildDeviceHeader(this.headers));
        // The stack trace is sent as unpadded, unwrapped base64 of its UTF-8 bytes.
        request.send(base64Encode(params[2]));

        return request.getResponseCode();
      } catch (Exception exc) {
        logger.logWarn("Error triggering network call. " + exc);
        return 400;
      }
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected Object doInBackground(Object[] objects) {
      return executeRequest((String[]) objects);
    }
  }
}

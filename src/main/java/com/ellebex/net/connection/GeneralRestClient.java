/*
 * Sends blocking HTTP GET and POST requests through HttpURLConnection and wraps each outcome in a
 * RestResponse. The two AsyncTask classes run those requests off the main thread, retry up to a
 * given count and hand the result to a DoneCallback on the main thread. Cookies live in a
 * process-wide CookieManager that initConnectionCookieManager installs as the default handler. The
 * POST cookie rewrite and the cookie logger cast that default handler to CookieManager, so the
 * installer must run before them. Other helpers read a stream into a String in several ways, fetch
 * and decode a Bitmap, install an HTTP response cache by reflection and hex-encode an MD5 digest.
 */
package com.ellebex.net.connection;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.mLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class GeneralRestClient {

    /**
     * Use this method for initialise cookie manager before run connection.
     */
    public static void initConnectionCookieManager() {
        // Storing every cookie (ACCEPT_ALL) and making this manager the JVM-wide default lets each
        // later HttpURLConnection send and receive the session cookies without per-request code.
        final CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

    }

    /**
     * Make Get request and pass param to server. Save cookie form server!
     *
     * @param url
     * @return get empty RestResponse if fail!
     */
    protected static RestResponse makeGetConnection(final String url) {

        mLogger.printAPIcall("GET : ", url, null);

        URL resourceURL;
        HttpURLConnection connection = null;
        final RestResponse localResponse = new RestResponse();
        try {

            resourceURL = new URL(url);
            connection = (HttpURLConnection) resourceURL.openConnection();
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setUseCaches(true);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(40000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.addRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", "ElleBex Platform (Android;) AppleWebKit/536.26 (KHTML, like Gecko)");
            // Whether redirects are followed comes from shared config. When they are not followed,
            // a 3xx status reaches the status check below and is reported as
            // INVALID_RESPONSE_CODE.
            connection.setInstanceFollowRedirects(AppConfigAndVars.configData.allowFolowRedirects);

            // HttpURLConnection throws IOException from getInputStream for statuses of 400 and up,
            // so those end in the IOException branch. Only non-200 codes below 400, such as 204 or
            // an unfollowed 302, reach the else branch.
            final InputStream in = new BufferedInputStream(connection.getInputStream());

            final int statusCode = connection.getResponseCode();

            if (statusCode == 200) {

                // The body is read only on 200. The reader closes the buffered stream, and with it
                // the connection's input stream.
                localResponse.setResponseString(readInputToStringUsingStringWriter(in));
            } else {
                localResponse.setIsValidResponse(false);
                localResponse.setResponseCode(RestResponse.ErrorCode.INVALID_RESPONSE_CODE);
            }

            mLogger.printInfo("GET STATUS CODE: " + statusCode + "\n");
            mLogger.printInfo("GET RESPONSE: \n" + localResponse.getResponseString());

        } catch (final MalformedURLException e) {
            mLogger.printError("%% GET MalformedURLException" + e.getMessage());
            localResponse.setIsValidResponse(false);
            localResponse.setResponseCode(RestResponse.ErrorCode.URL_EXEPTION);

        } catch (final IOException e) {
            mLogger.printError("%% GET IOException" + e.getMessage());
            localResponse.setIsValidResponse(false);
            localResponse.setResponseCode(RestResponse.ErrorCode.IOEXCEPITON);

        } finally {

            // Disconnect runs on success and on every caught failure. The connection is null only
            // when the URL could not be built or opened.
            if (connection != null) {
                connection.disconnect();
            }

        }
        return localResponse;

    }

    /**
     * Make Post request and pass param to server. Save cookie form server!
     *
     * @param url
     * @return get empty RestResponse if fail!
     */
    protected static RestResponse makePostConnection(final String url, final List<NameValuePair> nameValuePairs, final boolean correction) {

        mLogger.printAPIcall("POST : ", url, nameValuePairs);

        // When correction is set, any cookie whose name contains the session prefix gets its
        // domain rewritten to the configured site host before the request is built, so the shared
        // store sends it to that host.
        if (correction) {
            // Session cookies are re-bound to the configured site host.
            final CookieStore cookieJar = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
            final List<HttpCookie> cookies = cookieJar.getCookies();

            if (!cookies.isEmpty()) {
            for (int i = 0; i < cookies.size(); i++) {

                final HttpCookie cookie = cookies.get(i);

            if (cookie.getName().contains("spotsession_")) {
                    cookie.setDomain(AppConfigAndVars.configData.site_host);
                }
            }
            }
        }

        URL resourceURL;
        HttpURLConnection connection = null;
        OutputStream os = null;
        final RestResponse localResponse = new RestResponse();
        try {

            resourceURL = new URL(url);
            connection = (HttpURLConnection) resourceURL.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(true);
            connection.setRequestMethod("POST");


            connection.setConnectTimeout(30000);
            connection.setInstanceFollowRedirects(false);
            connection.setReadTimeout(40000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.addRequestProperty("Accept", "*/*");

            connection.setRequestProperty("User-Agent", "ElleBex Platform (Android;) AppleWebKit/536.26 (KHTML, like Gecko)");

            // The correction flag also marks the request with the X-Requested-With header.
            // makePostRequest always passes false, so only direct callers of the task constructor
            // set it.
            if (correction) {
                connection.addRequestProperty("X-Requested-With", "XMLHttpRequest");
            }

            // Encodes the pairs as a UTF-8 form body. For example, (a, 1) and (b, "x y") become
            // "a=1&b=x+y".
            final UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

            // This later call sets the redirect flag that is in force when the request is sent,
            // since it runs before the output stream opens the connection.
            connection.setInstanceFollowRedirects(AppConfigAndVars.configData.allowFolowRedirects);
            try {
                // The body must be written and the stream closed before getInputStream, which
                // sends the request and reads the response. A failure while closing is only
                // logged; a failure while writing propagates to the outer IOException branch.
                os = new BufferedOutputStream(connection.getOutputStream());

                urlEncodedFormEntity.writeTo(os);
            } finally {

                if (os != null) {
                    try {
                        os.close();
                    } catch (final IOException ie) {
                        mLogger.printError("%% POST IOException 1" + ie.getMessage());
                    }
                }

            }
            // Same status handling as GET: 4xx and 5xx throw here and land in the IOException
            // branch.
            final InputStream in = new BufferedInputStream(connection.getInputStream());

            final int statusCode = connection.getResponseCode();

            if (statusCode == 200) {

               localResponse.setResponseString(readInputToStringUsingStringWriter(in));
            } else {
                localResponse.setIsValidResponse(false);
                localResponse.setResponseCode(RestResponse.ErrorCode.INVALID_RESPONSE_CODE);
            }

            mLogger.printInfo("POST STATUS CODE: " + statusCode + "\n");
            mLogger.printInfo("POST RESPONSE: \n" + localResponse.getResponseString());

        } catch (final MalformedURLException e) {
            mLogger.printError("%% POST MalformedURLException " + e.getMessage());
            localResponse.setIsValidResponse(false);
            localResponse.setResponseCode(RestResponse.ErrorCode.URL_EXEPTION);

        } catch (final IOException ex) {
            mLogger.printError("%% POST IOException 2 " + ex.getMessage());
            localResponse.setIsValidResponse(false);
            localResponse.setResponseCode(RestResponse.ErrorCode.IOEXCEPITON);

        } finally {

            if (connection != null) {
                connection.disconnect();
            }

        }

        // On every path the caller receives a RestResponse. It is never null, and failures are
        // flagged through setIsValidResponse(false) and an ErrorCode.
        return localResponse;
    }

    /**
     * Load image(bitmap) pass url adres and return Bitmap object.
     *
     * @param url
     * @return
     */
    public static Bitmap loadImageFromUrl(final String url) {
        mLogger.printInfo("IMAGE GET REQUEST: \n" + url);
        Bitmap bm = null;
        // A null URL skips the network and returns null.
        if (url != null) {

            HttpURLConnection connection = null;
            try {
                final URL myImageUrl = new URL(url);
                connection = (HttpURLConnection) myImageUrl.openConnection();

                // Timeouts are shorter than the 30 s and 40 s used for GET and POST.
                connection.setConnectTimeout( 20000);
                connection.setReadTimeout( 20000);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.addRequestProperty("Accept", "*/*");

                connection.setRequestProperty("User-Agent", "ElleBex Platform (Android;) AppleWebKit/536.26 (KHTML, like Gecko)");

                final InputStream in = new BufferedInputStream(connection.getInputStream());

                try {
                    // BitmapFactory returns null when the bytes cannot be decoded. Any exception,
                    // including a timeout, is logged and also yields null, so callers must treat
                    // null as "retry or give up".
                    bm = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }

            } catch (final Exception e) {
                mLogger.printError("%% IMAGE " + e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return bm;
    }

    /**
     * Parse InputString stream and return data string.
     *
     * @param is
     * @return
     */
    protected static String streamToString(final InputStream is) {
        // readLine strips line terminators and the lines are appended with no separator, so "a\nb"
        // comes back as "ab". The bytes are decoded with the platform default charset, and an
        // IOException returns null instead of partial text.
        final StringBuilder total = new StringBuilder();
        try {
            final BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = rd.readLine()) != null) {
                total.append(line);
            }

        } catch (final IOException e) {
            mLogger.printError("ERROR: streamToString " + e.getMessage());
            return null;
        }

        return total.toString();

    }

    /**
     * Copies the stream as UTF-8 text in chunks of up to 1024 chars, keeping line breaks. It
     * returns null on a read error and closes the buffered stream, and through it the caller's
     * stream, whether or not the read succeeds.
     */
    public static String readInputToStringUsingStringWriter(final InputStream is) {
        final BufferedInputStream bis = new BufferedInputStream(is);
        final Writer writer = new StringWriter();
        final char[] buffer = new char[1024];
        try {
            final Reader reader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            reader.close();
        } catch (final IOException e) {
            return null;
        } finally {
            try {
                writer.close();
                bis.close();
            } catch (final IOException e) {
            }

        }
        // Calling toString on a closed StringWriter still returns its contents, so closing it in
        // finally first does no harm.
        return writer.toString();
    }

    /**
     * Copies the stream one byte at a time into memory, then decodes it with the platform default
     * charset. Any exception gives "" rather than null, and the caller's stream is left open.
     */
    public static String readStream(final InputStream is) {
        final String result;
        try {
            final BufferedInputStream bis = new BufferedInputStream(is);
            final ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = bis.read();
            while (i != -1) {
                bo.write(i);
                i = bis.read();
            }

            result = bo.toString();

        } catch (final Exception e) {
            mLogger.printError(e.getMessage());
            return "";
        }
        return result;
    }

    protected static String streamToString2(final InputStream is) {

        final BufferedInputStream bis = new BufferedInputStream(is);

        // The \A delimiter matches only at the start of input, so next() returns the whole
        // remaining stream as one token. An empty stream makes next() throw
        // NoSuchElementException, which is not caught here.
        final String content = new Scanner(bis, "UTF-8").useDelimiter("\\A").next();
        return content;
    }

    /**
     * Installs an HTTP response cache when the platform provides one.
     */
    protected void enableHttpResponseCache(final Context ctx) {
        try {
            // 10 * 1024 * 1024 = 10,485,760 bytes, stored under an "http" folder in the app cache
            // directory.
            final long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            final File httpCacheDir = new File(ctx.getCacheDir(), "http");
            // install is a static method, so it is invoked with a null receiver. The class is
            // looked up by name, and when it is missing the exception is swallowed and no cache is
            // installed.
            Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class).invoke(null, httpCacheDir, httpCacheSize);
        } catch (final Exception httpResponseCacheNotAvailable) {
        }
    }

    /**
     * Send GET request asynchronously, return DoneCallback when request completes.
     *
     * @param url
     * @param DoneCallback
     */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void makeGetRequest(final String url, final int numOfReconnects,  final DoneCallback DoneCallback) {
        // The URL travels as the execute argument here, while the POST task receives its URL in
        // the constructor.
        final RequesGETAsyncTask task = new RequesGETAsyncTask(numOfReconnects, DoneCallback);
        // From HONEYCOMB on, the thread-pool executor lets several requests run in parallel.
        // Earlier releases use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            task.execute(url);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void makePostRequest(final String url, final int numOfReconnects, final List<NameValuePair> params, final DoneCallback DoneCallback) {
        // Always builds the task with correction set to false, so requests made here never get the
        // cookie domain rewrite or the X-Requested-With header.
        final RequesPOSTAsyncTask task = new RequesPOSTAsyncTask(url, numOfReconnects, params, false, DoneCallback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * Set callback to observer.
     */
    public interface DoneCallback {

        /**
         * Callback done return RestResponse object.
         */
        void onDone(RestResponse res);
    }

    /**
     * Class asynchronic make Get request.
     */
    public static class RequesGETAsyncTask extends AsyncTask<String, String, RestResponse> {

        private DoneCallback doneCallback;
        /**
         * The total number of attempts, not extra ones after the first.
         */
        private int numOfReconnects;

        public RequesGETAsyncTask(final int numOfReconnects, final DoneCallback DoneCallback) {
            super();
            doneCallback = DoneCallback;
            this.numOfReconnects = numOfReconnects;
        }

        @Override
        protected RestResponse doInBackground(final String... uri) {
            RestResponse response = null;
            int connTry = 1;
            // connTry counts from 1 to numOfReconnects inclusive. With 3, up to three GETs run,
            // stopping at the first response whose string is non-null. With 0 or less no request
            // is made, and null is returned and passed to the callback.
            while (connTry <= numOfReconnects) {
                connTry++;
                response = GeneralRestClient.makeGetConnection(uri[0]);
                if (response.getResponseString() != null) {
                    break;
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(final RestResponse result) {
            if (doneCallback != null) {
                doneCallback.onDone(result);
            }
        }
    }

    /**
     * Class asynchronic make Post request.
     */
    public static class RequesPOSTAsyncTask extends AsyncTask<Void, String, RestResponse> {
        private String url;
        private List<NameValuePair> nameValuePairs;
        private DoneCallback doneCallback;
        /**
         * The initializer of 1 is replaced by whatever the constructor receives.
         */
        private int numOfReconnects = 1;
        boolean correction;

        public RequesPOSTAsyncTask(final String urlFromRequest, final int numOfReconnects, final List<NameValuePair> nameValuePairsFromRequest, final boolean correction, final DoneCallback DoneCallback) {
            super();
            url = urlFromRequest;
            nameValuePairs = nameValuePairsFromRequest;
            doneCallback = DoneCallback;
            this.numOfReconnects = numOfReconnects;
            this.correction = correction;

        }

        @Override
        protected RestResponse doInBackground(final Void... arg0) {

            RestResponse response = null;
            int connTry = 1;
            // Same attempt counting as the GET task: numOfReconnects is the total number of POSTs,
            // and a value below 1 returns null.
            while (connTry <= numOfReconnects) {
                connTry++;
                response = GeneralRestClient.makePostConnection(url, nameValuePairs, correction);
                if (response.getResponseString() != null) {
                    break;
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(final RestResponse result) {
            if (doneCallback != null) {
                doneCallback.onDone(result);
            }
        }
    }

    /**
     * Print cookei values in logcat.
     *
     * @param clasName
     */
    private static void printAllCoockiesInfo(final String clasName) {

        mLogger.printInfo(clasName);

        // Uses the same cast as the POST cookie rewrite and needs the same installed
        // CookieManager.
        final CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
        final CookieStore cookieStore = cookieManager.getCookieStore();
        final List<HttpCookie> listCookies = cookieStore.getCookies();

        for (int i = 0; i < listCookies.size(); i++) {

            final HttpCookie coockie = listCookies.get(i);
            mLogger.printInfo("@@@ Coockie Num " + i + " @@@ \n");
            mLogger.printInfo("DOMAIN: " + coockie.getDomain() + "\n");
            mLogger.printInfo("NAME: " + coockie.getName() + "\n");
            mLogger.printInfo("PATH: " + coockie.getPath() + "\n");
            mLogger.printInfo("VALUE: " + coockie.getValue() + "\n");
            mLogger.printInfo("VERSION: " + coockie.getVersion() + "\n");
            mLogger.printInfo("PORT LIST: " + coockie.getPortlist() + "\n");
            mLogger.printInfo("COMMENT: " + coockie.getComment() + "\n");

        }

    }

    /**
     * Pass string and encrepte(MD5).
     *
     * @param password
     */
    public static String encrypt(final String password) throws NoSuchAlgorithmException {
        String result = password;
        final MessageDigest m = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so the same password can hash differently on
        // devices with different defaults. A null password throws NullPointerException.
        m.update(password.getBytes());
        final byte s[] = m.digest();
        final StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < s.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, which
            // zero-pads each byte. For example, byte 0x0a gives 10 + 256 = 266 = "10a", which
            // becomes "0a". The 16-byte digest always yields 32 lowercase hex chars.
            hexString.append(Integer.toString((s[i] & 0xff) + 0x100, 16).substring(1));
        }
        result = hexString.toString();
        return result;
    }

}

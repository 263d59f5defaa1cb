/*
 * Sends one JSON body by HTTP POST on a background thread and delivers exactly one typed result
 * through postResult. Without a session it uses a plain HttpURLConnection. With a session it uses
 * a DefaultHttpClient that shares the session's connection manager, parameters and cookie store.
 * In that case it either posts at once, when restoreSession(true) was set, or first asks the
 * session for a new session ID and posts only if that succeeds. All posts run on one static pool
 * of four threads, and the stored Future lets cancelCore interrupt the current post.
 */
package com.melnevex.service;

import android.os.Handler;
import android.os.Message;

import com.melnevex.Utils;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * E is the result type: the converter's output, or the raw response string cast unchecked to E
 * when no converter is given.
 */
public class JsonRequestContext<E> extends ObRequestContext<E>
{

    private URL _url;
    private JSONObject _jsonrequest;
    /**
     * Static, so every instance shares these four threads; further requests wait in the pool's
     * queue until a thread frees up.
     */
    private static ExecutorService _executorService = Executors.newFixedThreadPool(4);
    /**
     * Latest submitted task, kept so cancelCore can interrupt it; cleanUpCore and cancelCore reset
     * it to null.
     */
    private Future<?> _future;
    private static final int ERRORCODE_HOSTNOTFOUND = 404;
    private static final int ERRORCODE_SERVERINTERNALERROR = 500;
    private static final int ERRORCODE_JSONCONVERTER = 300;
    private static final int ERRORCODE_SESSIONFAIL = 301;
    /**
     * Path joined to _url in two ways: relative resolution in newURL and plain string
     * concatenation in setJsonContentRequest.
     */
    private String _action;
    /**
     * Null selects the plain connection path in startCore; non-null selects the session path.
     */
    private ObClientServiceSession _session;
    private JsonConverter<E> _jConverter;
    private boolean _enableLog = false;
    /**
     * Read when requestWithSession runs, so restoreSession must be called before the request is
     * started.
     */
    private boolean _restore = false;
    /**
     * Overwritten by each session-path run with the request built by setJsonContentRequest.
     */
    private HttpPost _post;

    public JsonRequestContext(URL url, String action, JSONObject jObject, JsonConverter<E> parser, ObClientServiceSession session)
    {
        _url = url;
        _action = action;
        _jsonrequest = jObject;
        _jConverter = parser;
        _session = session;

    }

    public void restoreSession(boolean isRestore)
    {
        _restore = isRestore;
    }

    public void setEnableLog()
    {
        _enableLog = true;
    }

    /**
     * Chooses the transport by session presence; results come back through postResult rather than
     * through the handler argument.
     */
    @Override
    protected void startCore(Handler handler)
    {
        if (_session == null)
        {
            request();
        } else
        {
            requestWithSession();
        }
    }

    /**
     * Queues one POST on the pool. An HTTP 200 yields a success or a parse failure. A null URL, a
     * non-200 status or an IOException all end in the single "error Connection" failure at the
     * bottom.
     */
    private void request()
    {
        Runnable runner = new Runnable()
        {
            @Override
            public void run()
            {

                URL myUrl;
                HttpURLConnection conn = null;
                try
                {
                    // With no base URL nothing is sent and control falls through to the generic
                    // failure.
                    if (_url != null)
                    {

                        myUrl = newURL();
                        conn = (HttpURLConnection) myUrl.openConnection();

                        conn.setInstanceFollowRedirects(true);

                        conn.setRequestProperty("Content-Type", "application/json");
                        String content = _jsonrequest.toString();
                        // Content-Length is the byte count of the encoded body, not the character
                        // count, so it matches what os.write sends (for example, "é" counts as two
                        // bytes in UTF-8).
                        byte[] body = content.getBytes();
                        conn.setRequestProperty("Content-Length", Integer.toString(body.length));
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        // send the body to the server

                        OutputStream os = conn.getOutputStream();
                        os.write(body);
                        os.close();

                        // read the response status
                        int respcode = conn.getResponseCode();

                        // Only exactly 200 counts as success; any other code, even 201, falls
                        // through to the failure result.
                        if (respcode == HttpURLConnection.HTTP_OK)
                        {
                            InputStream responseBody = conn.getInputStream();


                            byte[] data = Utils.readAllByte(responseBody);

                            // The body is decoded as UTF-8 regardless of any charset the server
                            // declares.
                            String jsonResult = new String(data, "UTF-8");

                            responseBody.close();

                            conn.disconnect();

                            Message msg = new Message();
                            ObRequestResult<E> result;
                            try
                            {
                                // With a converter the text is parsed into E and tagged "dataUI";
                                // without one the string itself is cast to E and tagged "dataObj".
                                if (_jConverter != null)
                                {
                                    result = ObRequestResult.succes(_jConverter.parse(jsonResult), "dataUI");
                                } else
                                {
                                    result = ObRequestResult.succes((E) jsonResult, "dataObj");
                                }

                            } catch (JsonConvertException e)
                            {

                                // A body that cannot be converted becomes a failure whose message
                                // carries code 300.
                                result = ObRequestResult.fail("error code :" + ERRORCODE_JSONCONVERTER);
                            }
                            postResult(result);
                            // Returning here skips the generic failure, so each run posts one
                            // result only.
                            return;
                        } else
                        {
                            conn.disconnect();
                        }
                    }

                } catch (IOException e)
                {
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                    e.printStackTrace();
                }


                // Reached after a non-200 status, an I/O error or a null base URL.
                ObRequestResult<E> result = new ObRequestResult<E>(null, "error Connection", false);
                postResult(result);
            }
        };

        _future = _executorService.submit(runner);
    }

    /**
     * Checks connectivity first; when offline the failure is posted at once on the calling thread.
     * Otherwise it either posts directly with the session's cookies or first runs a session-ID
     * request and posts from its listener.
     */
    private void requestWithSession()
    {

        if (ConfiguationDevice.isOnline(_context))
        {
            if (_restore)
            {
                Runnable runner = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        URL myUrl;
                        myUrl = newURL();

                        String contents = _jsonrequest.toString();
                        // The client shares the session's connection manager and cookie store, so
                        // cookies from earlier session requests are sent with this post.
                        DefaultHttpClient client = new DefaultHttpClient(_session.getConnectionManager(), _session.getHttpParams());
                        client.setCookieStore(_session.getCookie());

                        _post = setJsonContentRequest(contents);

                        String message = null;
                        try
                        {
                            HttpResponse response = client.execute(_post);
                            StatusLine status = response.getStatusLine();

                            if (status.getStatusCode() == 200)
                            {
                                HttpEntity entity = response.getEntity();
                                InputStream is = entity.getContent();
                                byte[] data = Utils.readAllByte(is);
                                String result = new String(data, "UTF-8");

                                // The cookie store is written back only after a 200, so later
                                // requests see any cookies the server set.
                                _session.setCookie(client.getCookieStore());

                                Message msg = new Message();
                                ObRequestResult<E> objResult;
                                if (_jConverter != null)
                                {
                                    try
                                    {
                                        objResult = ObRequestResult.succes(_jConverter.parse(result), "dataUI");
                                    } catch (JsonConvertException e)
                                    {
                                        objResult = ObRequestResult.fail("code :" + ERRORCODE_JSONCONVERTER);
                                    }
                                } else
                                {
                                    objResult = ObRequestResult.succes((E) result, "dataObj");
                                }
                                is.close();
                                postResult(objResult);

                                return;
                            } else if (response.getStatusLine().getStatusCode() == 500)
                            {
                                message = "error code : 500";

                            } else
                            {
                                message = "internal server error";
                            }
                            HttpEntity errorEntity = response.getEntity();
                            // Consuming the leftover entity releases the pooled connection back to
                            // the shared connection manager.
                            if (errorEntity != null)
                            {
                                errorEntity.consumeContent();
                            }
                        } catch (IllegalStateException e)
                        {
                            // The exception's message becomes the failure text, and it may be
                            // null.
                            message = e.getMessage();
                            e.printStackTrace();
                        } catch (ClientProtocolException e)
                        {
                            message = e.getMessage();
                            e.printStackTrace();
                        } catch (IOException e)
                        {
                            message = e.getMessage();
                            e.printStackTrace();
                        }


                        ObRequestResult<E> objResult = new ObRequestResult<E>(null, message, false);
                        postResult(objResult);

                    }
                };
                _future = _executorService.submit(runner);
            } else
            {
                // Without restore, a fresh session ID is requested first; _future stays null until
                // its listener submits the post, so cancelCore has nothing to cancel before then.
                SessionRequestContext sessionRequest = _session.requestSessionID();
                sessionRequest.setListener(new ObRequestListener<String>()
                {
                    @Override
                    public void requestDidStart()
                    {
                    }

                    @Override
                    public void requestDidFinishedWithResult(final ObRequestResult<String> result)
                    {

                        // On session success the post runs on the pool; on failure no post is sent
                        // and the session's message is passed on.
                        if (result.isSuccess())
                        {
                            Runnable runner = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    URL myUrl;
                                    myUrl = newURL();
                                    final String contents = _jsonrequest.toString();


                                    DefaultHttpClient client = new DefaultHttpClient(_session.getConnectionManager(), _session.getHttpParams());
                                    client.setCookieStore(_session.getCookie());

                                    _post = setJsonContentRequest(contents);

                                    String message = null;
                                    try
                                    {
                                        HttpResponse response = client.execute(_post);
                                        System.out.println("response Code =" + response.getStatusLine());

                                        if (response.getStatusLine().getStatusCode() == 200)
                                        {
                                            HttpEntity entity = response.getEntity();
                                            InputStream is = entity.getContent();
                                            byte[] data = Utils.readAllByte(is);
                                            String jsonResult = new String(data, "UTF-8");


                                            Message msg = new Message();
                                            ObRequestResult<E> objResult;
                                            if (_jConverter != null)
                                            {
                                                try
                                                {
                                                    objResult = ObRequestResult.succes(_jConverter.parse(jsonResult), "dataUI");
                                                } catch (JsonConvertException e)
                                                {
                                                    // On this path a parse failure names the action
                                                    // instead of an error code.
                                                    objResult = ObRequestResult.fail("JsonConvert Fail:" + _action);
                                                }
                                            } else
                                            {
                                                objResult = ObRequestResult.succes((E) jsonResult, "dataObj");
                                            }
                                            is.close();
                                            postResult(objResult);

                                            return;
                                        } else
                                        {
                                            // Every non-200 status is reported with its number
                                            // here.
                                            message = "internal server error code: " + response.getStatusLine().getStatusCode();
                                            HttpEntity errorEntity = response.getEntity();
                                            if (errorEntity != null)
                                            {
                                                errorEntity.consumeContent();
                                            }
                                        }
                                    } catch (Exception e)
                                    {
                                        message = e.getMessage();
                                        e.printStackTrace();
                                    }


                                    ObRequestResult<E> objResult = new ObRequestResult<E>(null, message, false);
                                    postResult(objResult);
                                }
                            };
                            _future = _executorService.submit(runner);

                        } else
                        {
                            ObRequestResult<E> objResult = new ObRequestResult<E>(null, "session error :msg" + result.getMessage(), false);
                            postResult(objResult);
                        }
                    }
                });
                sessionRequest.start(_context);
            }
        } else
        {
            ObRequestResult<E> objResult = new ObRequestResult<E>(null, "offline network", false);
            postResult(objResult);
        }

    }

    @Override
    protected void cleanUpCore()
    {
        // Drops the reference without cancelling, so a task still running is left to finish.
        _future = null;
    }

    @Override
    protected void cancelCore()
    {
        if (_future != null)
        {
            // With true, a running task's thread is interrupted, and a task still queued will not
            // start.
            _future.cancel(true);
            _future = null;
        }
    }

    private URL newURL()
    {
        URL myUrl = null;
        try
        {
            myUrl = new URL(_url, _action);

        } catch (MalformedURLException e)
        {
            e.printStackTrace();

        }
        return myUrl;
    }

    /**
     * Takes effect for any run that has not yet called toString on the body, since each run reads
     * _jsonrequest only when it executes.
     */
    public void changeJsonRequest(JSONObject obj)
    {
        _jsonrequest = obj;
    }

    /**
     * Encodes the body as UTF-8 with content type application/json; if that charset were
     * unsupported, the entity stays null and the post has no body.
     */
    private HttpPost setJsonContentRequest(String content)
    {
        HttpPost httppost = new HttpPost(_url.toString() + _action);
        StringEntity ent = null;
        try
        {
            ent = new StringEntity(content, "UTF-8");
            ent.setContentEncoding("UTF-8");
            ent.setContentType("application/json");
        } catch (java.nio.charset.UnsupportedCharsetException e)
        {
            e.printStackTrace();
        }
        httppost.setEntity(ent);
        return httppost;
    }

    /**
     * Writes the bytes to logJson.txt under the device root folder, replacing any earlier content;
     * errors are only printed.
     */
    private void writeLog(byte[] data)
    {
        File dest = ConfiguationDevice.getRootFile();
        File newfile = new File(dest, "logJson" + ".txt");


        FileOutputStream os;
        try
        {
            os = new FileOutputStream(newfile);
            try
            {
                os.write(data);
                os.close();

            } catch (IOException e)
            {

                e.printStackTrace();
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

    }


}

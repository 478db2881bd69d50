/*
 * Fetches one resource over HTTP/1.1 on a plain socket. It writes the request by hand, parses the
 * status line and headers, and then does one of three things with the body: tokenizes HTML or
 * plain text into elements, anchors, images, title and body text; streams raw bytes to a file; or
 * hands back the still-open input stream. The public get methods set mode flags and call
 * getRequest, which runs dnsOk, openConnection, requestPage, pageResponseOk, then parse or
 * receiveData, and finally close. On a followable 301 or 302 they recurse with the resolved
 * Location. All reading funnels through refreshTokens, nextLine and nextByte, which count body
 * bytes against Content-Length and check the deadline startTimestamp + maxWait. Every step shares
 * the instance fields, so results are read back through getters after the call returns.
 */
package com.valbeza.net;

import com.valbeza.io.Log;
import com.valbeza.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Contacts a web server and loads an HTML file from it.
 * The data can be received to a file as well.
 */
public class WebFile
{
    /*
     * Useful constants:
     */
    public final static String UserAgent = "Valbeza 1.0";

    // Request types
    final static public String HTTPGet = "GET";
    /**
     * Compared in requestPage to decide whether Content-type and Content-length headers and a body
     * follow the blank line.
     */
    final static public String HTTPPost = "POST";
    final static public String HTTPHead = "HEAD";

    // Defaults:
    final static int HTTPSocket = 80;
    /**
     * Fixed capacity of the links, anchors and images arrays allocated in resetPage; entries past
     * 2000 are dropped rather than growing the arrays.
     */
    final static int MaxLinks = 2000;
    /**
     * The tokenizers return delimiters as tokens, so '<', '!', '-' and each whitespace character
     * arrive as single-character tokens that skipComments and scanToTagStart compare against.
     */
    final static String DefaultDelimiters = " \t\r\n<>!-";
    /**
     * Used inside a tag so that the name, '=', the opening quote and the closing '>' each come out
     * as separate tokens for scanTag.
     */
    final static String TagDelimiters = " \t\r\n=\">";
    /**
     * Splitting only on backslash and double quote lets scanString see escapes and the closing
     * quote, keeping all other characters of a value together.
     */
    final static String StringDelimiters = "\\\"";
    /**
     * getLeadingText cuts body text to this many characters, and in summary mode parseDone stops
     * once the trimmed leading text reaches it.
     */
    final static int LeadingTextLength = 250;
    final static long OneSecond = 1000;
    final static long DefaultMaxWait = 300000L; // five minutes
    /**
     * pageResponseOk accepts any 2xx code; for example 204 passes, while a 304 answer to
     * If-Modified-Since or a 301 redirect does not.
     */
    final static int MinOkReturnCode = 200;
    final static int MaxOkReturnCode = 299;
    /**
     * Relative name, so when no receiveFilename is set receiveData writes into the process's
     * working directory and overwrites any earlier download there.
     */
    final static String TempFilename = "qzhttpqz";

    // Debugging
    final static boolean debug = false;
    final static boolean debugHTTP = false;
    final static boolean debugParse = false;

    // Error status:
    final static String OkStatus = "Ok";
    /**
     * isOk and isTimedOut use exact string equality against these values, so any other status text
     * counts as neither.
     */
    final static String TimedOutStatus = "Timed out";

    // Redirection
    final static int PermanentlyMovedCode = 301;
    final static int TemporarilyMovedCode = 302;

    // Status and flags:
    String status;
    /**
     * Mode flags set by the public get methods before getRequest. They choose HEAD or GET, the
     * Accept headers sent, and whether the body is parsed, written to a file or left unread on the
     * stream.
     */
    boolean headerOnly;
    boolean summaryOnly;
    boolean dataOnly;
    boolean inputStreamOnly;

    /*
     * Variables that store data about the page:
     */
    long startTimestamp; // use Date().getTime() for comparison with times
    /**
     * Consecutive timing stamps; each timing getter returns the gap between one stamp and the
     * next.
     */
    long startTime; // use System.currentTimeMillis()...
    long dnsTime; // ...to recover processing times for...
    long connectionTime;// ...information purposes
    long headerTime;
    long dataTime;

    long maxWait;// how long until a time out?

    /*
     * Variables that parse the page:
     */
    // current connection
    Socket socket;
    /**
     * Created per connection with the socket and the absolute deadline; it is stopped by close or
     * when opening the streams fails.
     */
    HTTPTimeoutThread timeoutThread;
    InputStream ins;
    BufferedInputStream bins;
    DataInputStream inStream;// reads page
    OutputStream outs;
    BufferedOutputStream bouts;
    PrintStream outStream; // writes page
    /**
     * Set when a read fails or returns no bytes; endOfContent treats it as the end of the body.
     */
    boolean connectionClosed;
    /**
     * Bytes consumed so far. pageResponseOk zeroes it after the header, so it counts body bytes
     * only and can be compared with contentLength.
     */
    int contentCount;

    // current line scanning (HTTP headers; incoming stream)
    int lineCount; // counts the lines read from the incoming stream
    // token scanning and html elements:
    String currentDelimiters;// changes with context

    /*
     * Variables used in communicating with the web server:
     */
    String urlString; // what we were asked to get
    /**
     * Parsed from urlString in getRequest; getRedirectedLocation resolves a relative Location
     * against it.
     */
    URL url;
    /**
     * Filled by dnsOk only for host names that do not start with a digit.
     */
    InetAddress[] inetAddresses;
    /**
     * Stays 0 until a status line parses; redirect checks read it through getHttpReturnCode.
     */
    int httpReturnCode;
    String httpReturnCodeDescription;
    String server;
    String serverDate; // date server says it was sent, on its internal clock
    String lastModified; // date last modified by server
    String ifModifiedSince; // sent as the If-Modified-Since request header
    String contentType;
    /**
     * -1 means unknown; endOfContent uses it only when it is positive, so without Content-Length
     * the body ends only when the connection closes.
     */
    long contentLength;
    /**
     * refreshTokens appends every raw line it tokenizes here; openConnection clears it for each
     * new connection.
     */
    StringBuffer html;
    String title;
    /**
     * Collects text seen inside body or title. scanTitle, scanEndTitle and scanAnchor clear it
     * while they gather their own text.
     */
    StringBuffer bodyText;
    /**
     * Holds the body text from before the current anchor, so scanEndAnchor can rebuild the body
     * text as that text plus the anchor text.
     */
    String preAnchorBodyText;
    /**
     * Set when </html> is seen in HTML content; it stops parse and makes nextLine return null from
     * then on.
     */
    boolean endOfHTML;
    String username;
    String password;
    String redirectedLocation;//may be different from what was asked for
    boolean followRedirections;
    boolean followPermanentRedirections;
    /**
     * Latched by timedOut, so the deadline error is logged only once and later checks skip the
     * clock.
     */
    boolean pageTimedOut;
    byte[] data; // raw (binary) data
    /**
     * Number of filled slots at the front of links; getLinks copies exactly that many.
     */
    int linkCount;
    String[] links;
    /**
     * Ensures the "Too many links." error is logged once, however many further links overflow.
     */
    boolean reportedTooManyLinks = false;
    boolean inTitle;
    boolean inBody;
    /**
     * Incremented by each opening a, anchor or area tag and decremented by its end tag; an end tag
     * while the count is zero is logged as an error.
     */
    int inAnchor;// whether and how much inside anchor tags
    HtmlAnchor anchor;// most recently found anchor
    int anchorCount;// number of anchors found so far
    HtmlAnchor[] anchors; // parsed anchors
    int inImage; // whether and how much inside image tags
    int imageCount;
    HtmlImage[] images; // parsed images

    // tokens etc
    String htmlLine;
    /**
     * Tokenizer over htmlLine only, so a token never spans two lines; refreshTokens replaces it
     * when it runs dry.
     */
    StringTokenizer tokens;
    /**
     * One-slot pushback; a second pushBackToken before the next read replaces the first.
     */
    String pushedBackToken;
    /**
     * Built from the response header lines; stays null until a status line with a code has been
     * read.
     */
    HtmlTag httpResponseHeaderTag;
    /**
     * HtmlElement list of tags, comments and text in the order they occur in the document.
     */
    Vector elements;

    // control
    String receiveFilename; // stream response to this file if non-null
    WebFileProgress webFileProgress; // update this class with status

    /*
     * Variables for debugging and logging:
     */
    Log webPageLog;
    Log httpLog;
    Log htmlTokensLog;
    Log errorLog;

    /*
     * Initialize a new page object:
     */
    void init()
    {
        // The logs are created before resetPage, since every later step writes through them.
        this.webPageLog = new Log("webfile");
        this.httpLog = new Log("webhttp");
        this.htmlTokensLog = new Log("htmltokens");
        resetPage();
        // Set empty after the reset, so log lines carry an empty URL prefix until a URL is given.
        this.urlString = "";
    }


    /**
     * Returns every per-page field to its default and allocates fresh arrays of MaxLinks slots. It
     * is called only from init; getRequest resets just the response fields for each later request.
     */
    void resetPage()
    {
        // set the "global" status variables:
        this.status = OkStatus;
        this.headerOnly = false;
        this.summaryOnly = false;
        this.dataOnly = false;
        this.inputStreamOnly = false;

        // set the "global" connection variables:
        this.socket = null;
        this.timeoutThread = null;
        this.ins = null;
        this.bins = null;
        this.inStream = null;
        this.outs = null;
        this.bouts = null;
        this.outStream = null;
        this.connectionClosed = false;
        this.contentCount = 0;
        this.lineCount = 0;
        this.startTimestamp = 0;
        this.startTime = 0;
        this.dnsTime = 0;
        this.connectionTime = 0;
        this.headerTime = 0;
        this.dataTime = 0;
        // A value set later through setMaxWait stays in force for all further requests on this
        // object.
        this.maxWait = DefaultMaxWait;
        this.currentDelimiters = DefaultDelimiters;
        this.url = null;
        this.endOfHTML = false;
        this.pageTimedOut = false;

        // reset the "global" result variables:
        this.httpReturnCode = 0;
        this.httpReturnCodeDescription = "";
        this.server = "";
        this.serverDate = "";
        this.lastModified = "";
        this.ifModifiedSince = "";
        // "unknown" matches none of the contentIs checks, so nothing is parsed until a
        // Content-type header replaces it.
        this.contentType = "unknown";
        this.contentLength = -1;
        this.redirectedLocation = "";
        // Redirects are followed by default; either setter can turn this off.
        this.followRedirections = true;
        this.followPermanentRedirections = true;
        this.html = new StringBuffer("");
        this.bodyText = new StringBuffer("");
        this.title = "";
        this.links = new String[MaxLinks];
        this.anchors = new HtmlAnchor[MaxLinks];
        this.images = new HtmlImage[MaxLinks];
        this.httpResponseHeaderTag = null;
        this.elements = new Vector();
    }


public void getHeader(String urlString)
{
    setUrlString(urlString);
    getHeader();
}


/**
 * Sends HEAD. A 301 or 302 makes getRequest return false with the headers already stored, so when
 * shouldRedirect allows it the Location is resolved and the method re-enters with the new URL,
 * first dropping credentials if the host or port changes.
 */
public void getHeader()
{
    headerOnly = true;
    dataOnly = false;
    if (!getRequest() && shouldRedirect())
    {
        String location = getRedirectedLocation();
        forgetCredentialsForOtherHost(location);
        getHeader(location);
    }
}


public void getSummary(String urlString)
{
    setUrlString(urlString);
    getSummary();
}


/**
 * Like getPage, but parseDone stops reading once LeadingTextLength characters of leading body text
 * have been gathered.
 */
public void getSummary()
{
    summaryOnly = true;
    headerOnly = false;
    dataOnly = false;
    if (!getRequest() && shouldRedirect())
    {
        String location = getRedirectedLocation();
        forgetCredentialsForOtherHost(location);
        getSummary(location);
    }
}


public void getPage(String urlString)
{
    setUrlString(urlString);
    getPage();
}


/**
 * Full GET; only text content types are tokenized, and other content is left unread before close.
 */
public void getPage()
{
    headerOnly = false;
    summaryOnly = false;
    dataOnly = false;
    if (!getRequest() && shouldRedirect())
    {
        String location = getRedirectedLocation();
        forgetCredentialsForOtherHost(location);
        getPage(location);
    }
}


/**
 * Stores the file name on the object, so later getData calls without a name write to the same
 * file.
 */
public void getFile(String urlString, String filename)
{
    receiveFilename = filename;
    setUrlString(urlString);
    getData();
}


public void getFile(String urlString, File file)
{
    receiveFilename = file.getPath();
    setUrlString(urlString);
    getData();
}


public void getData(String urlString)
{
    setUrlString(urlString);
    getData();
}


public void getData()
{
    dataOnly = true;
    headerOnly = false;
    if (!getRequest() && shouldRedirect())
    {
        String location = getRedirectedLocation();
        forgetCredentialsForOtherHost(location);
        getData(location);
    }
}


public InputStream getInputStream(String urlString)
{
    setUrlString(urlString);
    return getInputStream();
}


/**
 * getRequest leaves the connection open in this mode and returns false even on success, so the
 * redirect test depends on shouldRedirect. On a 2xx the returned stream is positioned at the first
 * body byte, and the caller must read it and then call close().
 */
public InputStream getInputStream()
{
    inputStreamOnly = true;
    headerOnly = false;
    if (!getRequest() && shouldRedirect())
    {
        String location = getRedirectedLocation();
        forgetCredentialsForOtherHost(location);
        getData(location);
    }
    return inStream;
}


/*
 * Credentials are only sent on to the host and port they were used with.
 */
private void forgetCredentialsForOtherHost(String location)
{
    try
    {
        URL target = new URL(location);
        if (url == null
            || !target.getHost().equalsIgnoreCase(url.getHost())
            || target.getPort() != url.getPort())
        {
            username = null;
            password = null;
        }
    }
    catch (MalformedURLException e)
    {
        username = null;
        password = null;
    }
}


/**
 * Each timing getter subtracts one stamp from the next and returns 0 when the later stamp is
 * older, for example when DNS failed and dnsTime still holds 0 or a value from an earlier request.
 */
public long getDnsTime()
{
    long time = 0;
    if (dnsTime >= startTime)
    {
        time = dnsTime - startTime;
    }
    return time;
}


public long getConnectionTime()
{
    long time = 0;
    if (connectionTime >= dnsTime)
    {
        time = connectionTime - dnsTime;
    }
    return time;
}


public long getHeaderTime()
{
    long time = 0;
    if (headerTime >= connectionTime)
    {
        time = headerTime - connectionTime;
    }
    return time;
}


/**
 * dataTime is set only when the body step ran, so for HEAD it still marks the moment after header
 * handling.
 */
public long getDataTime()
{
    long time = 0;
    if (dataTime >= headerTime)
    {
        time = dataTime - headerTime;
    }
    return time;
}


/**
 * Runs one request and returns true only for a 2xx status whose body is complete and, in data
 * mode, was written to the file. The response fields are reset first, but links, anchors, images
 * and elements are not. Status text explains any false result.
 */
boolean getRequest()
{
    boolean ok = false;
    // Starts true so that the page and header modes, which never call receiveData, are not blocked
    // from succeeding.
    boolean dataReceived = true;

    // reset parse data:
    httpReturnCode = 0;
    httpReturnCodeDescription = "";
    status = OkStatus;
    endOfHTML = false;
    connectionClosed = false;
    pageTimedOut = false;
    contentLength = -1;
    contentCount = 0;

    if (headerOnly)
    {
        log("Getting head");
    }
    else
    {
        log("Getting page");
    }
    log(   "            for " + urlString);

    // connect:
    url = makeUrl(urlString);
    if (url != null)
    {
        log("url is " + url.toString());

        String host;
        int port;

        // Through a proxy the socket goes to the proxy's host and port, and requestPage sends the
        // whole URL as the request path.
        if (isProxySet())
        {
            host = getProxyHost();
            port = getProxyPort();
            log("using proxy");
        }
        else
        {
            host = url.getHost();
            port = url.getPort();
        }

        // -1 comes from a URL with no explicit port or from a missing or invalid proxyPort; either
        // falls back to port 80.
        if (port == -1)
        {
            port = HTTPSocket;
        }

        log("host is " + host);
        log("port is " + port);

        // The deadline runs from here, so DNS lookup and connecting both count against maxWait.
        startTimestamp = new Date().getTime();
        startTime = System.currentTimeMillis();
        if (dnsOk(host))
        {
            dnsTime = new Date().getTime();
            if (openConnection(urlString, host, port))
            {
                connectionTime = System.currentTimeMillis();
                requestPage();
                if (pageResponseOk())
                {
                    headerTime = System.currentTimeMillis();

                    // Receive the data:
                    if (!inputStreamOnly)
                    {
                        // Data mode takes priority over parsing. HEAD and non-text content in page
                        // mode skip the body entirely.
                        if ( dataOnly)
                        {
                            dataReceived = receiveData();
                        }
                        else if (contentIsText()  &&  ! headerOnly)
                        {
                            parse();
                        }
                        dataTime = System.currentTimeMillis();
                        // Flags a short body only when the length is known. For example, with
                        // Content-Length 1000 and a connection that closes after 600 bytes, status
                        // becomes "Data incomplete" and ok stays false. HEAD and an early </html>
                        // are excused.
                        if (contentLength > 0
                            && contentCount < contentLength
                            && !headerOnly
                            && !inputStreamOnly
                            && !endOfHTML)
                        {
                            status = "Data incomplete";
                            logError( status);
                        }
                        else if (dataReceived)
                        {
                            ok = true;
                        }
                    }
                }
            }
            // In stream mode the open socket is handed to the caller, who must close it.
            if (!inputStreamOnly)
            {
                close();
            }
        }
    }
    return ok;
}


/*
 * The getRequest was successful, no ifs, ands, or buts:
 */
public boolean isOk()
{
    log( "isOk " + status);
    return status.equals(OkStatus);
}


/**
 * True only while status still equals TimedOutStatus; a later error message written to status
 * replaces it.
 */
public boolean isTimedOut()
{
    log( "isTimedOut " + status);
    return status.equals(TimedOutStatus);
}


public long getMaxWait()
{
    return maxWait;
}


/**
 * How much time to take waiting for each page to arrive?
 * After this amount of time has elapsed after starting
 * a request, further unanswered attempts to read
 * from the socket will time out.
 * @param maxTime in milliseconds
 */
public void setMaxWait(long maxTime)
{
    this.maxWait = maxTime;
}


/*
 * Did it work ?
 */
public String getStatus()
{
    return status;
}


/**
 * Only stores the string; getRequest parses it through makeUrl.
 */
public void setUrlString(String url)
{
    this.urlString = url;
}


public String getUrlString()
{
    return this.urlString;
}


public URL getURL()
{
    return this.url;
}


/**
 * Sent with the password as Basic authorization only when both are non-empty; both are cleared
 * when a redirect leaves the host and port.
 */
public void setUsername(String username)
{
    this.username = username;
}


public String getUsername()
{
    return this.username;
}


public void setPassword(String password)
{
    this.password = password;
}


public String getPassword()
{
    return this.password;
}


public void setInetAddresses(InetAddress[] inetAddresses)
{
    this.inetAddresses = inetAddresses;
}


public InetAddress[] getInetAddresses()
{
    return this.inetAddresses;
}


/**
 * Null until a status line with a code has been parsed.
 */
public HtmlTag getHttpResponseHeader()
{
    return this.httpResponseHeaderTag;
}


public void setServer(String server)
{
    this.server = server;
}


public String getServer()
{
    return this.server;
}


public String getServerDate()
{
    return this.serverDate;
}


public void setLastModified(String lastModified)
{
    this.lastModified = lastModified;
}


public String getLastModified()
{
    return this.lastModified;
}


/**
 * Sent as written. An answer of 304 is not 2xx, so getRequest returns false and getHttpReturnCode
 * gives 304.
 */
public void setIfModifiedSince(String ifModifiedSince)
{
    this.ifModifiedSince = ifModifiedSince;
}


public String getIfModifiedSince()
{
    return this.ifModifiedSince;
}


public void setContentType(String contentType)
{
    this.contentType = contentType;
}


public String getContentType()
{
    return this.contentType;
}


/**
 * Overwritten by rememberHeader whenever a response header is read; a missing header gives -1.
 */
public void setContentLength(long contentLength)
{
    this.contentLength = contentLength;
}


public long getContentLength()
{
    return this.contentLength;
}


/**
 * Counts body bytes only, because pageResponseOk zeroes the count after the header.
 */
public long getContentCount()
{
    return this.contentCount;
}


public int getHttpReturnCode()
{
    return this.httpReturnCode;
}


public String getHttpReturnCodeDescription()
{
    return this.httpReturnCodeDescription;
}


public boolean isRedirected()
{
    return ( isPermanentlyRedirected() || isTemporarilyRedirected());
}


public boolean isTemporarilyRedirected()
{
    return( getHttpReturnCode() == TemporarilyMovedCode);
}


public boolean isPermanentlyRedirected()
{
    return( getHttpReturnCode() == PermanentlyMovedCode);
}


public String getRedirectedLocation()
{
    String url;
    try
    {
        if (redirectedLocation != null
            && redirectedLocation.length() > 0)
        {
            log( "Getting redirected location for " + redirectedLocation);
        }
        url = new URL( getURL(), redirectedLocation).toString();
        log( "                   new location " + url);
    }
    catch (MalformedURLException e)
    {
        logError( "Redirected to bad url \"" + redirectedLocation + "\"", e);
        url = "";
    }
    return url;
}


public boolean getFollowRedirections()
{
    return( followRedirections);
}


public void setFollowRedirections( boolean followRedirections)
{
    this.followRedirections = followRedirections;
}


public boolean getFollowPermanentRedirections()
{
    return( followPermanentRedirections);
}


public void setFollowPermanentRedirections
    ( boolean followPermanentRedirections)
{
    this.followPermanentRedirections = followPermanentRedirections;
}


/**
 * Either flag is enough for a 301. For example, with followPermanentRedirections false and
 * followRedirections true, a 301 is still followed because isRedirected also covers 301.
 */
boolean shouldRedirect()
{
    return ( (isPermanentlyRedirected() && followPermanentRedirections)
             ||
             ( isRedirected() && followRedirections));
}


public void setHTML(String html)
{
    this.html = new StringBuffer(html);
}


public String getHTML()
{
    return this.html.toString();
}


public void setTitle(String title)
{
    this.title = title;
}


public String getTitle()
{
    return this.title;
}


public void setWebFileProgress( WebFileProgress webFileProgress)
{
    this.webFileProgress = webFileProgress;
}


public WebFileProgress getWebFileProgress()
{
    return webFileProgress;
}


/**
 * Returns a trimmed copy; the buffer itself keeps its surrounding whitespace.
 */
public String getBodyText()
// Return the text of the file (but not any html header)
{
    return new String(bodyText).trim();
}


/**
 * Cuts to 250 characters before trimming, so leading whitespace can leave fewer than 250. For
 * example, 10 spaces followed by 300 letters give 240 characters.
 */
public String getLeadingText()
{
    String text;
    if (bodyText.length() > LeadingTextLength)
    {
        text = bodyText.toString().substring(0, LeadingTextLength);
    }
    else
    {
        text = bodyText.toString();
    }
    return( text.trim());
}


/**
 * Returns a new array sized to linkCount rather than the MaxLinks-sized store.
 */
public String[] getLinks()
// Return the links found
{
    String[] result = new String[this.linkCount];
    for (int i = 0; i < this.linkCount; i++)
    {
        result[i] = this.links[i];
    }
    return result;
}


public HtmlAnchor[] getAnchors()
// Return the anchors found
{
    HtmlAnchor[] anchors = new HtmlAnchor[this.anchorCount];
    for (int i = 0; i < this.anchorCount; i++)
    {
        anchors[i] = this.anchors[i];
    }
    return anchors;
}


public boolean getHeaderOnly()
{
    return this.headerOnly;
}


public boolean getSummaryOnly()
{
    return this.summaryOnly;
}


public String getReceiveFilename()
// The name of the file being or to be received
{
    return receiveFilename;
}


public void setReceiveFilename(String receiveFilename)
// The file to which all data will be sent. If no file is specified,
//   the data goes to a temporary file in the current directory.
{
    this.receiveFilename = receiveFilename;
}


/**
 * Returns the same Vector the parser appends to, so it changes if another request is parsed on
 * this object.
 */
public Vector getElements()
{
    return this.elements;
}


/**
 * Compares the whole Content-type value, ignoring case, so "text/html; charset=UTF-8" does not
 * count as HTML.
 */
public boolean contentIsHTML()
{
    return ( this.contentType.equalsIgnoreCase( "www/source")
             || this.contentType.equalsIgnoreCase( "text/html")
             );
}


/**
 * getRequest parses the body only when this is true; the same whole-value comparison applies.
 */
public boolean contentIsText()
{
    return ( this.contentType.equalsIgnoreCase( "www/source")
             || this.contentType.equalsIgnoreCase( "text/html")
             || this.contentType.equalsIgnoreCase( "text/plain")
             );
}


public boolean contentIsImage()
{
    return ( this.contentType.equalsIgnoreCase( "video/mpeg")
             || this.contentType.equalsIgnoreCase( "image/jpeg")
             || this.contentType.equalsIgnoreCase( "image/x-tiff")
             || this.contentType.equalsIgnoreCase( "image/x-rgb")
             || this.contentType.equalsIgnoreCase( "image/x-xbm")
             || this.contentType.equalsIgnoreCase( "image/gif")
             || this.contentType.equalsIgnoreCase( "application/postscript")
             );
}


public boolean contentIsBinary()
{
    return ( this.contentType.equalsIgnoreCase( "application/bin")
             );
}


/**
 * A name starting with a digit is taken as a literal address with no lookup. Otherwise the local
 * host is resolved first, and its failure reports "Unknown local host" even if the target would
 * resolve. An empty or null name throws inside the try and ends in that same status.
 */
boolean dnsOk(String name)
{
    boolean ok = false;

    log(   "checking DNS for host " + name);
    try
    {
        // check for numeric syntax:
        char c = name.charAt( 0);
        if( c >= '0' && c <= '9')
        {
            ok = true;
        }
        else
        {
            // check local host:
            InetAddress.getLocalHost();

            // check other host:
            try
            {
                // Stores every address found; connecting is left to the Socket constructor in
                // openConnection.
                InetAddress[] addresses = InetAddress.getAllByName( name);
                setInetAddresses( addresses);
                ok = true;
                int length = addresses.length;

                if( length > 1)
                {
                    logHTTP( name + " is a multi-homed host with "
                             + length + " addresses.");
                }

                for( int i = 0; i < length; i++)
                {
                    logHTTP( name + " address: " + addresses[ i]);
                }
            }
            catch (UnknownHostException e)
            {
                status = "Unknown host (DNS error)";
                logError(status + ": " + name + ": " + e);
            }
        }
    }
    catch (Exception e)
    {
        status = "Unknown local host";
        logError(status, e);
    }
    return ok;
}


/**
 * Connects, arms the timeout thread with the absolute deadline, and wraps the socket streams: a
 * buffered DataInputStream for byte reads and a buffered PrintStream for request lines. It returns
 * false with a status message if any step fails.
 */
boolean openConnection(String requestUrl, String host, int port)
{
    boolean opened = false;

    logHTTP("Opening connection");
    // Cleared per connection so getHTML holds only this response's raw lines.
    this.html = new StringBuffer("");
    try
    {
        // open a connection to the HTTP server:
        logHTTP("Contacting HTTP server at " + host);
        this.socket = new Socket(host, port);
        this.timeoutThread = new HTTPTimeoutThread( this.socket, timeOutTime());

        // open the input streams:
        try
        {
            logHTTP("Opening streams");
            this.ins = socket.getInputStream();
            BufferedInputStream bufferedIn = new BufferedInputStream(ins);
            inStream = new DataInputStream(bufferedIn);
            this.outs = socket.getOutputStream();
            BufferedOutputStream bufferedOut = new BufferedOutputStream(outs);
            outStream = new PrintStream(bufferedOut);
            opened = true;
        }
        catch (IOException e)
        {
            this.status = "Unable to create HTTP stream";
            logError(this.status, e);
        }
    }
    catch (UnknownHostException e)
    {
        this.status = "Unknown host";
        logError(": " + host);
    }
    catch (SocketException e)
    {
        this.status = "HTTP server not available";
        logError(status + " at " + host);
    }
    catch (Exception e)
    {
        this.status = "Unable to create socket";
        logError(this.status, e);
    }
    // The thread is stopped here only when it was created but the streams failed; on success it
    // runs until close.
    if (this.timeoutThread != null && !opened)
    {
        this.timeoutThread.stop();
    }
    return opened;
}


/**
 * Writes the request line and headers, each ending in CRLF and flushed by output. A typical
 * request is "GET /p HTTP/1.1", then Host, any If-Modified-Since, the Accept lines, User-Agent and
 * optional Authorization, then a blank line.
 */
void requestPage()
{
    String request; // the "method" of the approach to the server
    String path;
    String body = "";
    int bodyLength;

    // determine method:
    if (headerOnly)
        // headers only, no body
    {
        request = HTTPHead;
    }
    else
    {
        request = HTTPGet;
    }

    if( isProxySet())
    {
        // use entire name:
        path = url.toString();
    }
    else
    {
        // use just path:
        path = url.getFile();
        // Anything from '#' on is cut, since the reference is not part of the request sent to the
        // server.
        path = trimReference(path);
    }

    log("request url is " + path);
    output(request + " " + path
    + " HTTP" + "/1.1"
    );

    // HTTP/1.1 servers require a Host header; only the host name is sent here.
    output(      "Host" + ":" + url.getHost()
    );

    if (getIfModifiedSince() != null
        && getIfModifiedSince().length() > 0)
    {
        output(      "If-Modified-Since" + ": " + getIfModifiedSince()
        );
    }

    // show what we accept:
    if (dataOnly)
    {
        acceptMimeType("*/*");
    }
    else
    {
        acceptMimeType("www/source");
        acceptMimeType("text/html");
        acceptMimeType("text/plain");
        acceptMimeType("video/mpeg");
        acceptMimeType("image/jpeg");
        acceptMimeType("image/x-tiff");
        acceptMimeType("image/x-rgb");
        acceptMimeType("image/x-xbm");
        acceptMimeType("image/gif");
        acceptMimeType("application/postscript");
        acceptMimeType("application/bin");
        acceptMimeType("application/octet-stream");
    }

    output(      "User" + "-" + "Agent" + ": " + UserAgent
    );

    if (username != null
        && username.length() > 0
        && password != null
        && password.length() > 0)
    {
        // The "user:password" bytes, in the platform default charset, are Base64-encoded as Basic
        // authentication requires.
        String userPassword = username + ':' + password;
        String encodedUserPassword = Base64.toString(userPassword.getBytes());
        output(      "Authorization" + ": " + "Basic" + " "
                                               + encodedUserPassword
        );
    }

    if (request.equalsIgnoreCase(HTTPPost))
    {
        bodyLength = body.length();
        output(      "Content-type" + ": " + "text/html"
        );
        output(      "Content-length" + ": " + bodyLength
        );
        output("");
        outStream.print(body);
        outStream.flush();
    }
    else
    {
        // The blank line ends the header block; without it the server keeps waiting for more
        // headers.
        output("");
    }

    StringBuffer message = new StringBuffer("Sent ");
    message.append(request);
    message.append(" request for ");
    message.append(this.urlString);
    logHTTP(message.toString());
}


/**
 * Sends a separate Accept header for each type instead of one comma-separated list.
 */
void acceptMimeType(String type)
{
    output(      "Accept" + ": " + type
    );
}


/**
 * Reads the status line and takes the code between its first two spaces. For example, "HTTP/1.1
 * 200 OK" has spaces at 8 and 12, giving code 200 and description "OK". A line with no reason
 * phrase, such as "HTTP/1.1 200", has no second space and is rejected. For non-2xx codes the
 * headers are still read, so Location is available for redirects.
 */
boolean pageResponseOk()
{
    boolean ok = false;

    logHTTP("Getting HTTP response");
    try
    {
        String header = nextLineTrimmed(); // service return code
        if (header != null)
        {
            int blank1 = header.indexOf(' ');
            int blank2 = -1;
            if (blank1 >= 0)
            {
                blank2 = header.indexOf(' ', blank1 + 1);
            }
            if (blank1 >= 0 && blank2 >= 0)
                // got a space on either side of the return code:
            {
                try
                {
                    httpReturnCode = Integer.parseInt(header.substring(blank1 + 1, blank2));
                    httpReturnCodeDescription = header.substring(blank2 + 1).trim();
                    logHTTP( "HTTP return code: \"" + httpReturnCode
                            + " " + httpReturnCodeDescription + "\"");
                    if (httpReturnCode >= MinOkReturnCode
                        && httpReturnCode <= MaxOkReturnCode)
                    {
                        ok = true;
                    }
                    else
                    {
                        // user can get code from getHttpReturnCode()
                        status = "Bad HTTP return code: " + header;
                        logError( status);
                    }
                    // the remaining header lines are attribute/value pairs:
                    Vector avPairs;
                    // The header lines are read only after a code has parsed; a status line
                    // without one leaves them unread.
                    avPairs = scanHeader();
                    this.httpResponseHeaderTag = new HtmlTag
                        ("httpHeader", avPairs);
                    rememberHeader(this.httpResponseHeaderTag);
                }
                catch (Exception e)
                {
                    if( header == null)
                    {
                        status = "HTTP header incomplete";
                        logError( status);
                    }
                    else
                    {
                        status = "Got invalid HTTP status: " + header;
                        logError( status, e);
                    }
                }
            }
            else
            {
                status = "Got invalid HTTP status: " + header;
                logError( status);
            }
        }
    }
    catch (Exception e)
    {
        status = "Bad HTTP header";
        logError( status, e);
    }
    // Zeroing both here makes contentCount count body bytes only and makes error line numbers
    // start from the body.
    this.lineCount = 0;
    this.contentCount = 0;
    return ok;
}


/**
 * Closes the wrapping stream before the raw one for input, then output, stops the timeout thread,
 * and closes the socket. Fields are set to null so endOfContent treats the page as finished.
 */
public void close()
{
    try
    {
        if (inStream != null)
        {
            inStream.close();
            inStream = null;
        }
        if( ins != null)
        {
            ins.close();
            ins = null;
        }
        if (outStream != null)
        {
            outStream.close();
            outStream = null;
        }
        if( outs != null)
        {
            outs.close();
            outs = null;
        }
        if (this.timeoutThread != null)
        {
            this.timeoutThread.stop();
        }
        if (socket != null)
        {
            socket.close();
            socket = null;
        }

    }
    catch (IOException e)
    {
        logError(e);
    }
    logHTTP("Connection closed");
}


// ------------------------------ Parsing

void parse()
// Scan the HTML or text content for tags, text, anchors and images
{
    HtmlTag tag;

    // scan:
    logParse("Starting parse");
    while( !parseDone())
    {
        scanToTagStart();//any text
        tag = scanTag();
        if (tag != null)
        {
            if( tag.nameIs( "a")
                || tag.nameIs( "anchor")
                || tag.nameIs( "area"))
            {
                scanAnchor(tag);
            }
            else if( tag.nameIs( "/a")
                     || tag.nameIs( "/anchor")
                     || tag.nameIs( "/area"))
            {
                scanEndAnchor();
            }
            else if( tag.nameIs( "img"))
            {
                scanImage(tag);
            } else if (tag.nameIs("title"))
            {
                scanTitle();
            } else if (tag.nameIs("/title"))
            {
                scanEndTitle();
            } else if (tag.nameIs("body"))
            {
                scanBody();
            } else if (tag.nameIs("/body"))
            {
                scanEndBody();
            } else if ( tag.nameIs( "/html")
                        && contentIsHTML())
            {
                this.endOfHTML = true;
            }
        }//tag != null
        webPageLog.flush();
        Thread.yield();
    }
    logParse("Ending parse");
}


/**
 * Checks are ordered cheapest first: end of HTML or content, then the summary threshold, and last
 * moreTokens, which may block reading another line.
 */
boolean parseDone()
{
    boolean done = this.endOfHTML || endOfContent();
    if (!done)
    {
        done = this.summaryOnly
               && getLeadingText().length() >= LeadingTextLength;
    }
    if (!done)
    {
        done = !moreTokens();
    }
    return done;
}


Vector scanHeader()
{
    Vector avPairs = null; // pairs will be created if there are any
    String attribute;//the line of text before the value
    // Stop at an empty line, which ends the header:
    String attributeAndValue = nextLineTrimmed();
    while (attributeAndValue != null
           && attributeAndValue.length() > 0)
    {
        int colon = attributeAndValue.indexOf(':');
        String value;
        if (colon >= 0)
        {
            attribute = attributeAndValue.substring(0, colon).trim();
            value = attributeAndValue.substring(colon + 1).trim();
            boolean quoted = false;
            if (attribute.length() > 0)
            {
                if (avPairs == null)
                {
                    avPairs = new Vector();
                }
                avPairs.addElement(new HtmlAvPair(attribute, value, quoted));
            }
        }
        attributeAndValue = nextLineTrimmed();
        Thread.yield();
    }
    logParse("Scanned HTTP header");
    return avPairs;
}


/**
 * A header that is missing leaves "" in its string field and -1 in contentLength.
 */
void rememberHeader(HtmlTag tag)
{
    this.server = getHttpHeaderString(tag, "Server");
    this.serverDate = getHttpHeaderString(tag, "Date");
    this.lastModified = getHttpHeaderString(tag, "Last-modified");
    this.contentType = getHttpHeaderString(tag, "Content-type");
    this.redirectedLocation = getHttpHeaderString(tag, "Location");
    this.contentLength = getHttpHeaderInt(tag, "Content-length");
    // The progress listener learns the total only when the server sends a positive Content-Length.
    if ( this.contentLength > 0 && webFileProgress != null)
    {
        webFileProgress.setTotalBytes( this.contentLength);
    }
}


String getHttpHeaderString(HtmlTag tag, String name)
{
    String result;
    HtmlAvPair pair = tag.getAvPair(name);
    if (pair != null)
    {
        result = pair.getValue();
    }
    else
    {
        result = "";
    }
    return result;
}


/**
 * Missing, non-numeric or out-of-range values all give -1. For example, "1234" gives 1234, while
 * "" or "99999999999" gives -1.
 */
int getHttpHeaderInt(HtmlTag tag, String name)
{
    String value = getHttpHeaderString(tag, name);
    int result;
    try
    {
        result = new Integer(value);
    }
    catch (NumberFormatException e)
    {
        result = -1;
    }
    return result;
}


/**
 * Starts a new anchor and moves the body text seen so far aside, so the text that follows becomes
 * the anchor's text. A second opening tag before the end tag replaces both the anchor and the
 * saved text.
 */
void scanAnchor(HtmlTag tag)
{
    String href;
    HtmlAvPair hrefPair;

    logParse("Scanning anchor");
    this.inAnchor++;
    hrefPair = tag.getAvPair("href");
    anchor = new HtmlAnchor();
    if (hrefPair != null
        && hrefPair.getValue() != null)
    {
        href = hrefPair.getValue();
        this.anchor.setHref( href);
    } else
    {
        logError("Error: empty anchor");
    }
    // remember the text before the anchor; the anchor text is collected separately
    this.preAnchorBodyText = new String(this.bodyText);
    clearBodyText();
}


/**
 * Sets the anchor text, then rebuilds the body text as the saved text plus the anchor text. For
 * example, "See " followed by anchor text "docs" gives "See docs" with no extra space, because the
 * saved text ends in a space.
 */
void scanEndAnchor()
{
    if ( this.inAnchor > 0)
    {
        this.inAnchor--;
        if ( this.anchor != null)
        {
            anchor.setText( bodyText.toString().trim());
        }
        clearBodyText();
        appendBodyText(this.preAnchorBodyText);
        if ( this.anchor != null)
        {
            appendBodyText(anchor.getText());
        }
        // The anchor is still closed when the array is full; it is just not stored.
        if (this.anchorCount < MaxLinks)
        {
            this.anchors[ this.anchorCount++] = this.anchor;
        }
    } else
    {
        String message = "Error: end of anchor without start";
        logError(message);
        log(htmlTokensLog, message);
    }
    logParse("Scanned anchor");
}


/**
 * Stores an image only when its tag has a src value, up to MaxLinks images.
 */
void scanImage(HtmlTag tag)
{
    logParse("Scanning image");
    this.inImage++;

    HtmlAvPair srcPair = tag.getAvPair("src");
    if (srcPair != null
        && srcPair.getValue() != null)
    {
        HtmlImage image = new HtmlImage();
        String src = srcPair.getValue();
        image.setSrc(src);
        if (this.imageCount < MaxLinks)
        {
            this.images[ this.imageCount++] = image;
        }
    }

    logParse("Scanned image");
}


/**
 * Logs a second title or a nested title but carries on. Clearing the body text lets the title text
 * collect on its own until scanEndTitle.
 */
void scanTitle()
{
    if (this.inTitle || !this.title.equals(""))
    {
        logError("Error: Unexpected start of title");
    }
    this.inTitle = true;
    clearBodyText();
}


/**
 * Moves the text gathered since scanTitle into title, even when no start tag was seen.
 */
void scanEndTitle()
{
    if (!this.inTitle)
    {
        String message = "Error: end of title without start";
        logError(message);
        log(this.htmlTokensLog, message);
    }
    this.inTitle = false;
    this.title = bodyText.toString().trim();
    clearBodyText();
}


void scanBody()
{
    if (this.inBody)
    {
        logError("Error: Unexpected start of body");
    }
    this.inBody = true;
}


void scanEndBody()
{
    if (!this.inBody)
    {
        String message = "Error: end of body without start";
        logError(message);
        log(this.htmlTokensLog, message);
    }
    this.inBody = false;
}


/**
 * Collects tokens until a '<' that starts a real tag. A comment is recorded as its own element and
 * counts as a single space in the text, and the text gathered before the tag is passed to
 * saveText.
 */
void scanToTagStart()
// Scan to the '<' that starts a tag, skipping comments and saving
// the text found before it.
{
    String token;// temporary string value
    StringBuffer previousText = new StringBuffer("");

    token = skipComments(previousText);
    while (!token.equals("<")
           && moreTokens())
    {
        previousText.append(token);
        token = skipComments(previousText);
    }
    this.saveText(previousText);
}


/**
 * Reads the tag name and attribute pairs up to '>'. For example, <a href="x.html" target=_top>
 * gives name "a", a quoted href of x.html and an unquoted target of _top. In <input checked
 * name=x> the token "name" is not '=', so checked gets a null value and "name" is reused as the
 * next attribute name.
 */
HtmlTag scanTag()
{
    HtmlTag tag = null;

    logParse("Scanning tag");

    String name = null; // assume there is no tag
    String attributeName; // assume there is no attribute
    String attributeValue;
    Vector avPairs = null; // pairs will be created if there are any
    String previousToken = null;

    // The first token comes from the slot skipComments filled, so it is the tag name; the
    // delimiters set here stay in force for the rest of the tag.
    String token = nextToken( TagDelimiters);
    // An empty tag "<>" gives no name, so no element is made and null is returned.
    if (!token.equals(">"))
    {
        name = token;
    }

    // start scanning attributes:
    while ( !token.equals(">")
            && moreTokens())
    {
        attributeName = null;
        attributeValue = null;
        boolean quoted = false;
        if (previousToken != null)
        {
            // back to back name & value
            token = previousToken;
            previousToken = null;
        }
        else
        {
            token = nextMeaningfulToken();
        }
        if (!token.equals(">"))
        {
            attributeName = token;
            token = nextMeaningfulToken();//possible '='
            if (token.equals("=")
                && moreTokens())
            {
                token = nextMeaningfulToken();//probable quote or name
                if (token.equals("\""))
                {
                    quoted = true;
                    attributeValue = scanString();
                }
                else if (token.equals(">"))
                {
                    logParse("Expected value after \"" + attributeName + "=\"");
                }
                else//attribute=value, without (for example) quotes
                {
                    attributeValue = token;
                }
            }
            else
            {
                if (!token.equals(">"))
                {
                    previousToken = token;//name value combo with no '='
                }
            }
            if( attributeName.length() > 0)
            {
                if (avPairs == null)
                {
                    avPairs = new Vector();
                }
                avPairs.addElement(new HtmlAvPair(attributeName, attributeValue, quoted));
            }
        }
        Thread.yield();
    }
    // create the element:
    if (name != null)
    {
        tag = new HtmlTag(name, avPairs);
        this.elements.addElement(new HtmlElement(tag));
    }

    logParse("Scanned tag");
    return tag;
}


/**
 * Joins every token up to the first '>', delimiters included, so a comment containing '>' is cut
 * off at that point.
 */
String scanToTagEnd()
// Read to the ">" at the end of a tag or comment, and return the rest
// of the tag or comment.
{
    StringBuffer data = new StringBuffer("");
    if (moreTokens())
    {
        String token = nextToken(" \t\r\n=\">");
        while ( !token.equals(">")
                && moreTokens())
        {
            data.append(token);
            token = nextToken(" \t\r\n=\">");
        }
    }
    return data.toString();
}


/**
 * Because '!' and '-' are delimiters, "<!--" arrives as separate tokens, and the '!' test alone
 * decides that a comment or doctype has begun. Text before the '<' is saved first so elements stay
 * in document order.
 */
String skipComments(StringBuffer previousText)
// Read the next token. If it starts a comment (or doctype), save the
// previous text, record the comment as an element and return " ".
// If it starts a tag, return "<" with the following token pushed back.
{
    String token = nextToken( DefaultDelimiters);
    if( token.equals( "<"))
    {
        // this is the start of a tag or comment:
        saveText(previousText);//the text before the '<'
        token = nextToken( DefaultDelimiters);
        if( token.equals( "!"))
        {
            // this is the start of a comment (or doctype):
            logParse("Started comment (or Doctype)");
            HtmlComment comment = new HtmlComment(scanToTagEnd());
            HtmlElement element = new HtmlElement(comment);
            this.elements.addElement(element);
            token = " ";
        }
        else
        {
            // The token read after '<' is the tag name; pushing it back lets scanTag read it as
            // its first token.
            pushBackToken( token);
            token = "<";
        }
    }
    return token;
}


/**
 * Looks for a run of two or more '-' tokens followed directly by '>'. Each '-' must come out as
 * its own token, as it does under DefaultDelimiters.
 */
String scanToEndComment()
// read to the end of the comment that started with <!-
{
    boolean found = false;
    String token = "";
    while (!found)
    {
        // go to first '-'
        while ( !token.equals("-")
                && moreTokens())
        {
            token = nextToken();
        }
        /*
         * deal with an arbitrary number of '-' in comment-end.
         */
        if (moreTokens())
        {
            token = nextToken();
            if (token.equals("-"))
            {
                // go to first '>'
                while ( token.equals("-")
                        && moreTokens())
                {
                    token = nextToken();
                }
                if (token.equals(">"))
                {
                    found = true;
                }
            }
        }
        Thread.yield();
    }
    return token;
}


/**
 * A backslash and the character after it are both kept, so the source "a\"b" yields a\"b. The
 * caller's delimiters are restored at the end so tokenizing after the string continues as before.
 */
String scanString()
// Return a string: zero or more characters between double quotes.
// We're already past the first double quote.
{
    logParse("Started string");
    String savedDelimiters = this.currentDelimiters;
    StringBuffer data = new StringBuffer("");
    String token = "";
    if (moreTokens())
    {
        token = nextToken(StringDelimiters);
        while (!token.equals("\"")
               && moreTokens())
        {
            data.append(token);
            if (token.equals("\\")
                && moreTokens())
            {
                // skip escaped character
                data.append(nextToken());
            }
            // Reading without an argument keeps StringDelimiters, which were set by the first
            // read.
            token = nextToken();
        }
        logParse("String: \"" + data + "\"");
    }// moreTokens()
    if (!token.equals("\""))
    {
        logParse("Unexpected end of string: \"" + data + "\"");
    }
    currentDelimiters = savedDelimiters;
    logParse("Ended string");
    return data.toString();
}


/**
 * Skips to '=', then to an opening quote, and reads the quoted value as a link; a value without
 * quotes is not recorded.
 */
String scanUrl()
// Scan a quoted URL after '=' and return it
{
    StringBuffer data = new StringBuffer("");
    String token = "";
    logParse("Started url");
    while ( !token.equals("=")
            && moreTokens())
    {
        token = nextToken();
    }
    if (token.equals("="))
    {
        // go to a '"' and run with it:
        while ( !token.equals("\"")
                && moreTokens())
        {
            token = nextToken();
        }
        if (token.equals("\""))
        {
            data.append(scanString());
            logParse("Link: \"" + data + "\"");
            if( this.linkCount < MaxLinks)
            {
                this.links[ this.linkCount++] = data.toString();
            }
            else
            {
                // "Too many links" error - should only be logged once:
                if (!this.reportedTooManyLinks)
                {
                    logError("Too many links.");
                    this.reportedTooManyLinks = true;
                }
            }
        }
    }
    logParse("Ended url");
    return data.toString();
}


/**
 * Text is recorded and the buffer cleared only inside body or title, or when the text is all
 * whitespace. Other text stays in the caller's buffer and is not recorded.
 */
void saveText( StringBuffer newText)
{
    String text = newText.toString();
    // save text inside the body or title, and whitespace anywhere,
    // as a text element; then clear the buffer
    if( bodyTextOk()
        ||
        ( text.length() > 0 && text.trim().length() <= 0))
    {
        appendBodyText( text);
        HtmlText htmlText = new HtmlText( text);
        HtmlElement element = new HtmlElement( htmlText);
        this.elements.addElement( element);
        newText.setLength( 0);
    }
}


/**
 * Outside body and title, tabs are kept, each '\n' becomes the platform line separator, spaces and
 * '\r' are dropped, and other text is logged. Inside, a space is added after a trailing letter:
 * "Hello" then "world" gives "Hello world", but "Hello," then "world" gives "Hello,world".
 */
void appendBodyText( String newText)
// Append newText to our bodyText. Outside the body and title only
// tabs and line ends are kept; other text is reported as an error.
{
    if( ! bodyTextOk())
    {
        // scan all tokens, as appropriate, whitespace and printables:
        String delimiters = " \t\r\n";
        StringTokenizer tokens = new StringTokenizer( newText, delimiters, true);
        String token;
        while( tokens.hasMoreTokens())
        {
            token = tokens.nextToken();
            if (token.trim().length() > 0)
            {
                logError("Error: Unexpected text \"" + token + "\"");
            }
            else if (token.equals("\t"))
            {
                this.bodyText.append(token);
            }
            else if (token.equals("\n"))
            {
                this.bodyText.append(System.getProperty("line.separator"));
            }
            Thread.yield();
        }
    } else
    {
        String currentText = this.bodyText.toString();

        // separate from a preceding letter with a space:
        boolean clean = currentText.length() <= 0
                        || !Character.isLetter( currentText.charAt( currentText.length() - 1))
                        || currentText.endsWith( " ");

        if ( !clean)
        {
            this.bodyText.append(" ");
        }

        this.bodyText.append(newText);
    }
}


/**
 * Replaces the buffer rather than emptying it; preAnchorBodyText holds a separate String and is
 * not affected.
 */
void clearBodyText()
{
    this.bodyText = new StringBuffer("");
}


boolean bodyTextOk()
{
    return this.inBody || this.inTitle;
}


//------------------------- tokens


String nextToken(String delimiters)
{
    this.currentDelimiters = delimiters;
    return nextToken();
}


String nextToken()
// return next token
{
    String token;

    if (this.pushedBackToken != null)
    {
        token = this.pushedBackToken;
        this.pushedBackToken = null;
    }
    else if (moreTokens())
    {
        // The delimiters are passed on every call because StringTokenizer keeps whichever set it
        // was given last.
        token = this.tokens.nextToken(this.currentDelimiters);
        log(this.htmlTokensLog, token); // all tokens including space
        logParse(token);
    }
    else
    {
        token = "";
        log(this.htmlTokensLog, token);
    }
    return token;
}


/**
 * Has side effects: it may block reading further lines from the socket and appends them to html.
 * It does not look at the pushback slot.
 */
boolean moreTokens()
{
    refreshTokens();
    return this.tokens != null && this.tokens.hasMoreTokens();
}


/**
 * Reads lines until one yields a token. Every line read is appended to html and tokenized with the
 * delimiters in force at that moment.
 */
void refreshTokens()
// Prepare to read more tokens, if necessary
{
    if (this.tokens == null
        || !tokens.hasMoreTokens())
    {
        htmlLine = nextLine();
        while (htmlLine != null
               && (this.tokens == null || !tokens.hasMoreTokens()))
        {
            // Save this line and look for tokens in it:
            this.html.append(this.htmlLine);
            this.tokens = new StringTokenizer(this.htmlLine, this.currentDelimiters, true);
            if (!tokens.hasMoreTokens())
            {
                // no more tokens on this line; read another line:
                htmlLine = nextLine();
            }
            Thread.yield();
        }
    }
}


void pushBackToken(String token)
// One-shot attempt to return a value
{
    this.pushedBackToken = token;
}


/**
 * Starts from " " so at least one token is read when any remain; with nothing left it returns " "
 * unchanged.
 */
String nextMeaningfulToken()
// Get next token that is not white space
{
    String token = " ";
    while ( moreTokens()
            &&
            ( token.equals(" ")
              || token.equals("\t")
              || token.equals("\r")
              || token.equals("\n")) )
    {
        token = nextToken();
    }
    return token;
}


// --------- Page facilities - not necessarily used by above


String nextLineTrimmed()
// Read one line and return it
{
    String nextLine = nextLine();
    String trimmed;
    if (nextLine != null)
    {
        trimmed = nextLine.trim();
    }
    else
    {
        trimmed = null;
    }
    return trimmed;
}


/**
 * Reads bytes up to CR or LF, then after a CR reads one more byte and keeps it. For example,
 * "Server: x\r\n" becomes "Server: x\n". Bytes are decoded with the platform default charset. A
 * timeout yields null.
 */
String nextLine()
// Read one line and return it.
{
    String line = null;
    if (this.endOfHTML || endOfContent())
    {
        line = null;
    }
    else
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte b = nextByte();
            while ( b != '\r'
                    && b != '\n'
                    && !endOfContent())
            {
                bytes.write(b);
                b = nextByte();
            }
            if (b == '\r')
                // line ends in \r\n; this is the most common case
            {
                b = nextByte();
            }
            bytes.write(b); // append the '\n'
            line = new String(bytes.toByteArray());
        }
        catch (HTTPTimeoutException f)
        {
            //line already null
        }
        catch (Exception e)
        {
            logError("Error reading line", e);
        }
        if (line == null)
        {
            logHTTP( "No more data");
        }
        else
        {
            // lineCount is appended to error messages so problems can be placed in the received
            // text.
            this.lineCount++;
            logHTTP( "In: " + line);
        }
    }
    return line;
}


/**
 * Checks the deadline before each byte and throws once it has passed. A failed read, including end
 * of stream, marks the connection closed and returns 0, which ends the caller's line.
 */
byte nextByte()
throws HTTPTimeoutException, IOException
    // read one byte from the streams:
{
    byte b = 0;
    if (timedOut())
    {
        this.status = TimedOutStatus;
        throw new HTTPTimeoutException( status);
    }
    try
    {
        b = inStream.readByte();
        this.contentCount++;
    }
    catch (Exception e)
    {
        this.connectionClosed = true;
    }
    return b;
}


/**
 * Copies the body into the file in chunks of up to 50000 bytes, updating progress after each
 * chunk, until the stream ends, Content-Length is reached or the deadline passes. The file is
 * created even when no bytes arrive.
 */
boolean receiveData()
{
    log( "Receiving data . . .");
    boolean ok = true;

    // file will be named this.receiveFilename, or "qzhttpqz" in the current directory:
    String filename;
    if (receiveFilename == null)
    {
        filename = TempFilename;
    }
    else
    {
        filename = receiveFilename;
    }
    try
    {
        File file = new File(filename);
        FileOutputStream fileStream = new FileOutputStream(file);

        // available() keeps the loop going while buffered bytes remain even after end of content
        // is reported.
        while (ok
               && (inStream.available() > 0 || !endOfContent())
               && !timedOut())
        {
            try
            {
                int maxBytes = 50000; // read up to this number at a time
                byte[] someBytes = new byte[ maxBytes];
                int bytesRead = inStream.read(someBytes);
                if( bytesRead > 0)
                {
                    try
                    {
                        fileStream.write(someBytes, 0, bytesRead);
                        contentCount += bytesRead;
                    }
                    catch (Exception e)
                    {
                        ok = false;
                        status = "Error writingdata to file";
                        logError(status, e);
                    }
                    if( webFileProgress != null)
                    {
                        webFileProgress.setBytesReceived( contentCount);
                    }
                }
                else
                {
                    // A read that returns zero or fewer bytes is taken as the server closing the
                    // connection.
                    connectionClosed = true;
                }
            }
            catch (Exception e)
            {
                ok = false;
                connectionClosed = true;
                status = "Error receiving data";
                logError(status, e);
            }
            Thread.yield();
        }

        // close the file and report progress:
        fileStream.close();
        if( webFileProgress != null)
        {
            webFileProgress.setTotalBytes( contentCount);
            webFileProgress.setDone( true);
        }
        log( "Received " + contentCount + " bytes");
    }
    catch (Exception e)
    {
        ok = false;
        logError("Unable to receive data to file " + filename + ": " + e);
    }
    return ok;
}


/**
 * Compares wall-clock time with the deadline; once it passes, the result stays true for the rest
 * of the request.
 */
boolean timedOut()
{
    if (!this.pageTimedOut)
    {
        this.pageTimedOut = new Date().getTime() > timeOutTime();
        if (this.pageTimedOut)
        {
            status = TimedOutStatus;
            logError(status);
        }
    }
    return this.pageTimedOut;
}


/**
 * Absolute deadline in epoch milliseconds; the default gives start + 300000.
 */
long timeOutTime()
{
    return this.startTimestamp + getMaxWait();
}


/**
 * For example, with Content-Length 500 the body ends at 500 counted bytes. Without a length it
 * ends only on close, and a null stream means nothing is left to read.
 */
boolean endOfContent()
// Is this the end of the data being returned for this page or file ?
{
    return this.connectionClosed
           || inStream == null
           || ( this.contentLength > 0 && this.contentCount >= this.contentLength);
}


/**
 * A string without a scheme, such as "pages/a.html", fails as a URL and is retried as a file URL
 * with an empty host; only when that also fails is null returned.
 */
URL makeUrl(String url)
// Make a URL; if the string is not a valid URL, treat it as a file name
{
    URL newUrl;

    try
    {
        newUrl = new URL(url);
        if( webFileProgress != null)
        {
            webFileProgress.setUrl( newUrl);
        }
    }
    catch (MalformedURLException e)
    {
        // assume this url is a file name that we should get:
        try
        {
            newUrl = new URL("file", "", url);
            if( webFileProgress != null)
            {
                webFileProgress.setUrl( newUrl);
            }
        }
        catch (MalformedURLException f)
        {
            String statusMessage;
            statusMessage = "Bad url \"" + url + "\"";
            this.logError(statusMessage, e);
            newUrl = null;
        }
    }
    return newUrl;
}


/**
 * For example, "#top" gives "", "/a#b" gives "/a", and "/a" is returned unchanged.
 */
String trimReference(String path)
// Remove the "#reference" part of the path
{
    int hash = path.indexOf('#');
    String trimmedPath;
    if (hash == 0)
    {
        trimmedPath = "";
    }
    else if (hash > 0)
    {
        trimmedPath = path.substring(0, hash);
    }
    else
    {
        trimmedPath = path;
    }
    return trimmedPath;
}


public void logSystemProperties()
{
    Enumeration properties = System.getProperties().propertyNames();
    log("System properties:");
    while (properties.hasMoreElements())
    {
        String key = (String) properties.nextElement();
        String value = System.getProperty(key);
        log("System. getProperty ( " + key + " ) is " + value);
    }
}


/**
 * The system property proxySet must be exactly "true"; any other value, or none, means a direct
 * connection.
 */
public boolean isProxySet()
{
    String proxySet = System.getProperty("proxySet");
    boolean set = (proxySet != null) && proxySet.equals("true");
    return set;
}


public String getProxyHost()
{
    return System.getProperty("proxyHost");
}


/**
 * A missing or non-numeric proxyPort gives -1, which getRequest replaces with port 80.
 */
public int getProxyPort()
{
    int port;
    try
    {
        String portString = System.getProperty("proxyPort");
        if (portString != null)
        {
            port = Integer.parseInt(portString);
        }
        else
        {
            port = -1;
        }
    }
    catch (Exception e)
    {
        port = -1;
    }
    return port;
}


/**
 * HTTP requires CRLF after each header line. Flushing per line puts each line on the wire at once.
 */
void output(String line)
// Send line to server
{
    // keep credentials out of the log
    String loggedLine = line.startsWith("Authorization") ? "Authorization: <hidden>" : line;
    logHTTP("Out: " + loggedLine);
    outStream.print(line + "\r\n");
    outStream.flush();
}


/**
 * Replacing CR and LF with spaces keeps each message on one log line; the current URL is added as
 * a prefix.
 */
String logMessage(String message)
{
    String cleanMessage = message.replace('\r', ' ').replace('\n', ' ');
    StringBuffer result = new StringBuffer();
    if (this.urlString != null)
    {
        result.append(this.urlString);
    }
    result.append(": ");
    result.append(cleanMessage);
    return result.toString();
}


void logHTTP( String message)
{
    log( this.httpLog, message);
}


/**
 * Discards its message, so parse tracing produces no output.
 */
void logParse( String message)
{
}


void log( Log log, String message)
{
    log.write( logMessage( message));
}


void log( String message)
{
    String line = logMessage( message);
    this.webPageLog.write( line);
}


public void log(Exception e)
{
    log( "Exception", e);
    logError( e); // log exception in errorLog if available
}


/**
 * Writes the same line to the page log, standard error and the error log.
 */
public void log( String message, Exception e)
{
    StringBuffer line = new StringBuffer( message);
    line.append( ": ");
    line.append( e);
    log( line.toString());
    System.err.println( line.toString());
    logError( line.toString());
}


void logError(String message)
{
    if (this.errorLog != null)
    {
        if( this.lineCount > 0)
        {
            this.errorLog.write(logMessage(message) + ": Line "
                      + String.valueOf(this.lineCount));
        }
        else
        {
            this.errorLog.write(logMessage(message));
        }
    }
    log(message);//log to main log file as well
}


/**
 * The exception always goes to the page log and also to the error log when one exists.
 */
void logError(Exception e)
{
    if ( this.errorLog != null)
    {
        this.errorLog.write(e);
    }
    this.webPageLog.write( e);//log exception in main log file as well
}


void logError( String message, Exception e)
{
    logError( message);
    logError( e);
}


/**
 * Create a web page handler. In its initialized state, it is ready to
 * receive a page. The errors from the page's transmission will be
 * logged in the provided Log.
 */
public WebFile( Log errorLog)
{
    this.errorLog = errorLog;
    init();
}


/**
 * Create a web page handler. In its initialized state, it is ready to
 * receive a page.
 */
public WebFile()
{
    // Leaves errorLog null, so error messages reach only the page log.
    init();
}


} // WebFile

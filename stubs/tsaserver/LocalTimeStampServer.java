/*
 * A local RFC 3161 time-stamp server, for running the time-stamped signature job
 * (org.galteza.pdf2.DSE200Handler, com.datum.tti) on this machine. It is not part of the
 * library. At start it makes its own RSA key and a self-signed time-stamping certificate;
 * it answers each request with a token that BouncyCastle's TimeStampResponseGenerator and
 * TimeStampTokenGenerator compute from that request, over HTTP (POST of an
 * application/timestamp-query) and over TCP (RFC 3161 section 3.3 framing), both on
 * 127.0.0.1.
 *
 * Usage: java tsaserver.LocalTimeStampServer <http-port> <tcp-port>   (0 = any free port)
 */
package tsaserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class LocalTimeStampServer
{
    private static final String PROVIDER = "BC";
    private static final String SUBJECT = "CN=Local Time-Stamp Server,O=galteza test";
    /** This server's TSA policy: an OID from the UUID arc 2.25, which needs no registration. */
    private static final String POLICY = "2.25.303763483066987868325716566141749946690";
    private static final String REPLY_TYPE = "application/timestamp-reply";
    private static final int TSA_MSG = 0;
    private static final int FINAL_MSG_REP = 5;
    private static final int MAX_REQUEST = 1 << 16;

    private final X509Certificate certificate;
    private final TimeStampTokenGenerator tokenGen;
    private long serial;

    public LocalTimeStampServer() throws GeneralSecurityException, TSPException
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair keys = kpg.generateKeyPair();

        long now = System.currentTimeMillis();
        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        certGen.setSerialNumber(BigInteger.valueOf(now));
        certGen.setIssuerDN(new X509Name(SUBJECT));
        certGen.setSubjectDN(new X509Name(SUBJECT));
        certGen.setNotBefore(new Date(now - 3600L * 1000));
        certGen.setNotAfter(new Date(now + 365L * 24 * 3600 * 1000));
        certGen.setPublicKey(keys.getPublic());
        certGen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        // RFC 3161 2.3: a TSA certificate has one, critical, extended key usage: timeStamping
        certGen.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        certificate = certGen.generate(keys.getPrivate(), PROVIDER);

        tokenGen = new TimeStampTokenGenerator(keys.getPrivate(), certificate, TSPAlgorithms.SHA256, POLICY);
        tokenGen.setTSA(new GeneralName(new X509Name(SUBJECT)));
        tokenGen.setCertificatesAndCRLs(CertStore.getInstance("Collection",
            new CollectionCertStoreParameters(Collections.singletonList(certificate)), PROVIDER));
    }

    /**
     * Answer one DER TimeStampReq with a DER TimeStampResp: a token for this request, or a
     * rejection when the request asks for what this server cannot give.
     */
    public synchronized byte[] answer(byte[] request) throws IOException, GeneralSecurityException, TSPException
    {
        TimeStampRequest req = new TimeStampRequest(request);
        serial++;
        // a response generator keeps the status strings of every answer it gave: one per request
        TimeStampResponseGenerator responder = new TimeStampResponseGenerator(tokenGen, TSPAlgorithms.ALLOWED);
        return responder.generate(req, BigInteger.valueOf(serial), new Date(), PROVIDER).getEncoded();
    }

    /** Serve POSTed requests on 127.0.0.1:port; returns the port bound. */
    public int serveHTTP(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                try
                {
                    if (!"POST".equals(exchange.getRequestMethod()))
                    {
                        exchange.sendResponseHeaders(405, -1);
                        return;
                    }
                    byte[] response;
                    try
                    {
                        response = answer(readAll(exchange.getRequestBody()));
                    }
                    catch (Exception e)
                    {
                        System.err.println("HTTP request not answered: " + e);
                        exchange.sendResponseHeaders(400, -1);
                        return;
                    }
                    exchange.getResponseHeaders().set("Content-Type", REPLY_TYPE);
                    exchange.sendResponseHeaders(200, response.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(response);
                    out.close();
                }
                finally
                {
                    exchange.close();
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    /** Serve framed requests on 127.0.0.1:port; returns the port bound. */
    public int serveTCP(int port) throws IOException
    {
        final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread("tsa-tcp")
        {
            public void run()
            {
                while (true)
                {
                    final Socket socket;
                    try
                    {
                        socket = listener.accept();
                    }
                    catch (IOException e)
                    {
                        System.err.println("TCP listener stopped: " + e);
                        return;
                    }
                    new Thread("tsa-tcp-connection")
                    {
                        public void run()
                        {
                            handleTCP(socket);
                        }
                    }.start();
                }
            }
        };
        acceptor.start();
        return listener.getLocalPort();
    }

    /**
     * Each message: 4-byte length (of flag and body), 1-byte flag, body. Requests come as
     * tsaMsg (0) and are answered as finalMsgRep (5); the connection is read until it closes.
     */
    private void handleTCP(Socket socket)
    {
        try
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true)
            {
                int length;
                try
                {
                    length = in.readInt();
                }
                catch (EOFException e)
                {
                    return;
                }
                int flag = in.readUnsignedByte();
                if (length < 1 || length > MAX_REQUEST || flag != TSA_MSG)
                {
                    System.err.println("TCP message not understood: length " + length + ", flag " + flag);
                    return;
                }
                byte[] request = new byte[length - 1];
                in.readFully(request);
                byte[] response = answer(request);
                out.writeInt(response.length + 1);
                out.writeByte(FINAL_MSG_REP);
                out.write(response);
                out.flush();
            }
        }
        catch (Exception e)
        {
            System.err.println("TCP request not answered: " + e);
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) >= 0)
        {
            buf.write(b, 0, n);
            if (buf.size() > MAX_REQUEST)
                throw new IOException("request too long");
        }
        return buf.toByteArray();
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 2)
        {
            System.err.println("usage: java tsaserver.LocalTimeStampServer <http-port> <tcp-port>   (0 = any free port)");
            System.exit(2);
        }
        Security.addProvider(new BouncyCastleProvider());
        LocalTimeStampServer server = new LocalTimeStampServer();
        int httpPort = server.serveHTTP(Integer.parseInt(args[0]));
        int tcpPort = server.serveTCP(Integer.parseInt(args[1]));
        System.out.println("time-stamp server " + server.certificate.getSubjectX500Principal().getName());
        System.out.println("HTTP: http://127.0.0.1:" + httpPort + "/");
        System.out.println("TCP:  tcp://127.0.0.1:" + tcpPort);
    }
}

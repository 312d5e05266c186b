/*
 * Builds TLS sockets for the Apache HTTP client from a context that uses the platform's default
 * key and trust managers, while the parent class keeps the given key store and its host name
 * verifier. getSocketFactory builds one over an empty key store of the default type. Both
 * createSocket methods take sockets from the inner context. The layered one also runs the parent's
 * host name check before the socket is returned.
 */
package com.garvevio.opensdk.request.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Created when the field is initialised, so an unsupported protocol fails the constructor with
     * NoSuchAlgorithmException.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    /**
     * The parent gets the key store, but the sockets come from sslContext, not from the parent's
     * own context.
     */
    public TlsSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(keyStore);

        // Use the platform's default certificate validation
        sslContext.init(null, null, null);
    }

    public static SSLSocketFactory getSocketFactory() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null stream and password gives an empty store of the default type.
            trustStore.load(null, null);

            return new TlsSocketFactory(trustStore);
        } catch (Exception e) {
            // Any failure gives null, so callers must check the result before use.
            return null;
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Wraps an already connected socket, so TLS runs over it and host and port come from the
        // caller.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // the parent's host name check, as for the sockets that it creates itself
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}

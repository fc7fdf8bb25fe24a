/*
 * Wraps the socket factory of a TLS context built from the given trust managers. Every socket it
 * makes is limited to those protocols and cipher suites from a ConnectionSpec that the platform
 * supports. The constructor computes both allowed arrays once. Each createSocket overload then
 * lets the delegate build the socket and passes it through applyTlsSettings, which applies those
 * arrays to SSL sockets.
 */
package com.pritelor.core.http;

import com.pritelor.core.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;
    private String[] enabledCipherSuites;
    private String[] enabledProtocols;

    TlsSocketFactory(final TrustManager[] trustManagers, final ConnectionSpec spec) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers and a null SecureRandom let the provider use its defaults; only the
        // trust managers are supplied.
        context.init(null, trustManagers, null);
        delegate = context.getSocketFactory();

        SSLSocket tmpSocket = null;
        try {
            // A throwaway socket from the platform default factory is used only to read which
            // protocols the device supports, and it is closed right after.
            tmpSocket = (SSLSocket) getDefault().createSocket();
        } catch (IOException e) {
            Log.logTaggedMessage("TlsSocketFactory", "Failed to create default socket: " + e.getMessage());
        }

        if (tmpSocket != null) {
            // init protocols
            ArrayList<String> supportedProtocols = new ArrayList<>(Arrays.asList(tmpSocket.getSupportedProtocols()));
            ArrayList<String> targetProtocols = spec.getTlsVersions();
            // retainAll trims the spec's own list in place and keeps its order. For example, a
            // spec of TLSv1.1, TLSv1.2 and TLSv1.3 on a device supporting only TLSv1.2 and TLSv1.3
            // yields those last two.
            targetProtocols.retainAll(supportedProtocols);
            enabledProtocols = targetProtocols.toArray(new String[0]);
            try {
                tmpSocket.close();
            } catch (IOException e) {
                Log.logTaggedMessage("TlsSocketFactory", "Failed to close default socket: " + e.getMessage());
            }
        } else {
            // When no probe socket could be made, the spec's versions are used unfiltered.
            enabledProtocols = spec.getTlsVersions().toArray(new String[0]);
        }

        // init cipher suites
        ArrayList<String> supportedCipherSuites = new ArrayList<>(Arrays.asList(delegate.getSupportedCipherSuites()));
        ArrayList<String> targetCipherSuites = spec.getCipherSuites();
        targetCipherSuites.retainAll(supportedCipherSuites);
        enabledCipherSuites = targetCipherSuites.toArray(new String[0]);
    }

    private Socket applyTlsSettings(final Socket socket) {
        // Sockets that are not SSL sockets are returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            sslSocket.setEnabledProtocols(enabledProtocols);
            sslSocket.setEnabledCipherSuites(enabledCipherSuites);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        return applyTlsSettings(socket);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return enabledCipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        // Reports only the enabled subset, the same array as the defaults.
        return enabledCipherSuites;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket socket = delegate.createSocket(host, port);
        return applyTlsSettings(socket);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        return applyTlsSettings(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return applyTlsSettings(socket);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        return applyTlsSettings(socket);
    }
}

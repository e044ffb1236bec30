/*
 * Supplies TLS sockets to the Apache HTTP client's https scheme. One SSLContext, built on first
 * use with the platform's default key and trust managers, creates every socket. connectSocket
 * binds, connects and applies both timeouts from the HttpParams. Both connectSocket and the
 * layered createSocket run the strict host-name check before returning a socket.
 */
package com.base.webservices.SSLcertificates;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory for the https scheme that RestClient uses when skipping the certificates is
 * allowed. Server certificates are still checked against the platform's trusted ones and the host
 * name.
 */
public class EasySSLSocketFactory implements LayeredSocketFactory {

	private SSLContext sslContext;

	/**
	 * Builds the context once and keeps it for every later socket. Any exception from getInstance
	 * or init is rethrown as an IOException that carries only its message.
	 */
	private SSLContext getSSLContext() throws IOException {
		if (sslContext == null) {
			try {
				sslContext = SSLContext.getInstance("TLS");
				// Null trust managers mean the platform's default ones check the server chain.
				sslContext.init(null, null, null);
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
		}
		return sslContext;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSSLContext().getSocketFactory().createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException {
		SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
		// Binds only when a local address or a positive local port is given; a negative port
		// becomes 0, so the system picks one.
		if (localAddress != null || localPort > 0) {
			sslSocket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		// A connection timeout of 0 in the params means connect waits without a limit, as
		// Socket.connect defines it.
		sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		// The strict verifier throws an SSLException when the host does not match the names in the
		// server certificate, so the socket is never returned in that case.
		SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		// Every socket this factory makes is a TLS socket, so any socket is reported secure
		// without being inspected.
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		// Wraps an already connected socket in TLS; autoClose decides whether closing the TLS
		// socket also closes the one beneath it.
		SSLSocket sslSocket = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(host, sslSocket);
		return sslSocket;
	}
}

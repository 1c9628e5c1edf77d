/*
 * Gives a client typed access to server interfaces. proxyOf wraps an interface in a dynamic proxy
 * whose Handler holds one lazily opened socket, sends each call as a serialized request, and turns
 * the reply into a return value or a thrown exception. The connection stays open across calls
 * until disconnect or a transport failure closes it; the next call then reconnects.
 */
package com.hp.ifc.sys;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.hp.ifc.net.AppConnectException;

/**
 * Proxies of the server interfaces. A call travels as (interface, method, parameter types,
 * arguments) over a socket to the server address, serialized; the reply is the result or the
 * exception the server threw.
 */
public class AppORB {

    public static final int DEFAULT_PORT = 7437;

    /**
     * Milliseconds that Socket.connect waits before failing.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private static String defaultServerAddress = "localhost";

    public static synchronized void setDefaultServerAddress(String address) {
        defaultServerAddress = address;
    }

    public static synchronized String getDefaultServerAddress() {
        return defaultServerAddress;
    }

    public static Object proxyOf(Class<?> iface) {
        return proxyOf(iface, getDefaultServerAddress());
    }

    /** A proxy of a server at another address than the default one. */
    public static Object proxyOf(Class<?> iface, String address) {
        // Each proxy gets its own Handler, and so its own socket; proxies never share a
        // connection.
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface },
                new Handler(iface, address));
    }

    /** Closes the connection of a proxy; null and other objects are ignored. */
    public static void disconnect(Object proxy) {
        if (proxy != null && Proxy.isProxyClass(proxy.getClass())
                && Proxy.getInvocationHandler(proxy) instanceof Handler) {
            ((Handler) Proxy.getInvocationHandler(proxy)).close();
        }
    }

    private static final class Handler implements InvocationHandler {

        private final Class<?> iface;
        private final String address;
        private Socket socket;
        private ObjectOutputStream out;
        private ObjectInputStream in;

        Handler(Class<?> iface, String address) {
            this.iface = iface;
            this.address = address;
        }

        /**
         * Synchronized, so calls through one proxy run one at a time over its single stream pair
         * and their replies cannot interleave.
         */
        public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // equals, hashCode and toString are answered locally from identity and the address, so
            // they never open a connection.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return iface.getName() + "@" + address;
                }
            }
            Class<?>[] types = method.getParameterTypes();
            String[] typeNames = new String[types.length];
            for (int i = 0; i < types.length; i++)
                typeNames[i] = types[i].getName();
            Object[] reply;
            try {
                connect();
                out.writeObject(new Object[] { iface.getName(), method.getName(), typeNames, args });
                out.flush();
                // reset clears the stream's table of already written objects, so an argument sent
                // again is serialized afresh with its current state instead of as a
                // back-reference.
                out.reset();
                reply = (Object[]) in.readObject();
            } catch (java.io.ObjectStreamException e) {
                // This catch comes before the IOException one because ObjectStreamException is a
                // subclass of IOException; an argument that cannot be serialized is reported as a
                // bad call, not a lost connection.
                close();
                throw new IllegalArgumentException("Cannot pass " + method.getName() + " to the server", e);
            } catch (IOException | IllegalArgumentException e) {
                close();
                throw new AppConnectException(address, e);
            }
            // A reply[0] of TRUE marks a normal result in reply[1]; anything else means reply[1]
            // is the exception the server threw, which is rethrown here.
            if (Boolean.TRUE.equals(reply[0]))
                return reply[1];
            throw (Throwable) reply[1];
        }

        private void connect() throws IOException {
            if (socket != null)
                return;
            String host = address;
            int port = DEFAULT_PORT;
            // The last colon splits host and port, but only when it is not the first character:
            // "srv:8000" gives srv and 8000, while "srv" keeps DEFAULT_PORT.
            int colon = address.lastIndexOf(':');
            if (colon > 0) {
                host = address.substring(0, colon);
                port = Integer.parseInt(address.substring(colon + 1).trim());
            }
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host.trim(), port), CONNECT_TIMEOUT);
                out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
                // The header is flushed before the ObjectInputStream is built, because that
                // constructor blocks until it reads the peer's header; without the flush, both
                // ends could wait on each other.
                out.flush();
                in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
            } catch (IOException | RuntimeException e) {
                s.close();
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            // Set only after both streams exist, so a failed connect leaves the handler
            // unconnected and the next call retries.
            socket = s;
        }

        synchronized void close() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // already gone
                }
            }
            socket = null;
            out = null;
            in = null;
        }
    }
}

/*
 * Stands in for the application server (not available here): listens on a loopback port for the
 * calls that com.hp.ifc.sys.AppORB proxies send, and answers them from an in-memory item store
 * (AppItemStore) that starts from the repository data in src/main/resources.
 */
package com.hp.ifc.srv.stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.rep.db.ps.IAppDataDictionaryReport;
import com.hp.ifc.sys.AppORB;

/** The server process: start(port) in-process (tests) or main [port] as its own process. */
public class AppServerStub {

    private static final Map<String, Class<?>> PRIMITIVES = new HashMap<String, Class<?>>();

    static {
        PRIMITIVES.put("long", long.class);
        PRIMITIVES.put("int", int.class);
        PRIMITIVES.put("boolean", boolean.class);
        PRIMITIVES.put("double", double.class);
    }

    private final ServerSocket serverSocket;

    private final AppItemStore store;

    private final Map<String, Object> services = new HashMap<String, Object>();

    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private AppServerStub(int port, AppItemStore store) throws IOException {
        this.store = store;
        services.put(IAppServerSession.class.getName(), new AppServerSessionImpl(store));
        services.put(IAppSrvDispatch.class.getName(), new AppSrvDispatchImpl(store));
        services.put(IAppDataDictionaryReport.class.getName(), new AppDataDictionaryReportImpl());
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "AppServerStub:" + getPort());
        accept.start();
    }

    /** Starts a server on the port (0: any free port) holding the repository data. */
    public static AppServerStub start(int port) throws IOException {
        return new AppServerStub(port, AppItemStore.fromRepository());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : AppORB.DEFAULT_PORT;
        AppServerStub server = start(port);
        System.out.println("Application server stand-in listening on localhost:" + server.getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** "localhost:port", the address a client account names. */
    public String getAddress() {
        return "localhost:" + getPort();
    }

    public AppItemStore getStore() {
        return store;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "AppServerStub-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
            out.flush();
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                Object[] request = (Object[]) in.readObject();
                Object[] reply = call((String) request[0], (String) request[1], (String[]) request[2],
                        (Object[]) request[3]);
                out.writeObject(serializable(reply));
                out.flush();
                out.reset();
            }
        } catch (EOFException e) {
            // client closed
        } catch (IOException | ClassNotFoundException e) {
            if (!s.isClosed())
                e.printStackTrace();
        } finally {
            clients.remove(s);
            try {
                s.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private Object[] call(String iface, String name, String[] typeNames, Object[] args) {
        try {
            Object service = services.get(iface);
            if (service == null)
                throw new IllegalArgumentException("The server offers no " + iface);
            Class<?>[] types = new Class<?>[typeNames.length];
            for (int i = 0; i < types.length; i++)
                types[i] = PRIMITIVES.containsKey(typeNames[i]) ? PRIMITIVES.get(typeNames[i])
                        : Class.forName(typeNames[i]);
            Method m = Class.forName(iface).getMethod(name, types);
            return new Object[] { Boolean.TRUE, m.invoke(service, args) };
        } catch (InvocationTargetException e) {
            return new Object[] { Boolean.FALSE, e.getCause() };
        } catch (ReflectiveOperationException | RuntimeException e) {
            return new Object[] { Boolean.FALSE, e };
        }
    }

    /** The reply, or an exception saying why it cannot be sent. */
    private static Object[] serializable(Object[] reply) {
        try {
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(reply);
            return reply;
        } catch (IOException e) {
            return new Object[] { Boolean.FALSE, new IllegalStateException("Cannot send the reply: " + e) };
        }
    }
}

/*
 * Checks how the socket manager behaves against a loopback server socket that accepts the
 * connection but never writes back. One test counts how often an unanswered message is resent; the
 * other checks that reading from the silent connection stores no results. Both tests build the
 * manager through connected(), which opens a real socket and runs the private setup by reflection.
 */
package baseframe.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import testutil.AppTestBase;

/** The socket against a local server that answers nothing. */
public class SocketManagerTest extends AppTestBase {

    /**
     * Assigns the socket before invoking the private initSocket, then sets connectSuccess by hand
     * rather than through a connect step.
     */
    private SocketManager connected(ServerSocket listener) throws Exception {
        SocketManager manager = new SocketManager();
        manager.setContext(app);
        manager.socket = new Socket("127.0.0.1", listener.getLocalPort());
        Method init = SocketManager.class.getDeclaredMethod("initSocket");
        init.setAccessible(true);
        init.invoke(manager);
        manager.connectSuccess = true;
        return manager;
    }

    @Test
    public void unansweredMessageIsSentThreeTimesMoreThenGivenUp() throws Exception {
        try (ServerSocket listener = new ServerSocket(0)) {
            SocketManager manager = connected(listener);
            // The client connect in connected() already completed through the listener's backlog,
            // so accepting afterwards returns that same connection.
            Socket peer = listener.accept();
            manager.sendMsgToServer("9@1");
            Thread.sleep(46000);   // resent at 13, 23 and 33 s, given up at 33 s
            byte[] sent = new byte[64];
            int read = peer.getInputStream().read(sent);   // available() stops at the urgent byte
            // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
            // the occurrence count: "9@19@1" gives three pieces, so two sends; four means the
            // first send plus three resends.
            assertEquals(4, new String(sent, 0, read).split("9@1", -1).length - 1);
        }
    }

    @Test
    public void readingNothingKeepsNothing() throws Exception {
        try (ServerSocket listener = new ServerSocket(0)) {
            SocketManager manager = connected(listener);
            Method receive = SocketManager.class.getDeclaredMethod("receiveConnect");
            receive.setAccessible(true);
            // Invoked twice on a connection that never carries data; the results list must still
            // be empty afterwards.
            receive.invoke(manager);
            receive.invoke(manager);
            Field results = SocketManager.class.getDeclaredField("results");
            results.setAccessible(true);
            assertEquals(0, ((List<?>) results.get(manager)).size());
        }
    }
}

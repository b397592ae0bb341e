/*
 * Lets local programs ask for a number to be dialled. A daemon thread listens on loopback port
 * 3004, reads the first line from each client and sends it through ConnectionManager as a SAISIE
 * action. Clients are handled one after another on that same thread.
 */
package com.garbezo.connection;

import com.garbezo.cti.Cti;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketListener {

    private ConnectionManager connectionManager;
    Runnable socketHandle;

    public SocketListener(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    void start() {
        Runnable serverTask = () -> {
            try {
                // Bound to the loopback address only, with a backlog of 50 waiting connections.
                ServerSocket serverSocket = new ServerSocket(3004, 50, InetAddress.getLoopbackAddress());
                if (Cti.debug) {
                    System.out.println("Waiting for clients to connect...");
                }
                while (true) {
                    Socket clientSocket = serverSocket.accept();
                    // One client's failure or silence ends only its own connection, which is
                    // closed in every case.
                    try (clientSocket;
                            BufferedReader br = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()))) {
                        String request;
                        // Only the first line counts: a client sending "0123\n" dials "0123", and
                        // one that closes without sending anything triggers nothing. No reply is
                        // written back.
                        if ((request = br.readLine()) != null) {
                            connectionManager.sendAction(
                                    new Action(Action.TypeAction.SAISIE,
                                            request));                        
                            clientSocket.close();
                        }
                    } catch (IOException e) {
                        System.err.println("Unable to process client request");
                    }
                }
            } catch (IOException e) {
                // If the port cannot be bound, the thread ends and nothing listens.
                System.err.println("Unable to process client request");

            }
        };
        Thread serverThread = new Thread(serverTask);
        // Marked as a daemon, so it does not keep the JVM alive.
        serverThread.setDaemon(true);
        serverThread.start();
    }
}

/*
 * Receives UDP datagrams on port 49142 and republishes packets that pass
 * CameraSnifferData.verifyData and that checkState reports as NEW; each goes out as a local
 * broadcast with the text in the "data" extra. getInstance keeps one shared object, and
 * startReceiving runs a ReceiveThread whose loop opens the socket and receives into a single
 * buffer. The socket and buffer belong to the outer object, so openSocket, stopReceiving and
 * releaseResources all replace or close the same socket the thread reads. When opening or
 * receiving fails, the thread sleeps 30 seconds and tries again until stopped.
 */
package com.mibetro.dashcam.ui.helper;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.utils.AppLogger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/*
 * Listens for UDP broadcasts from the camera and forwards new data as a local broadcast.
 * */
public class CameraSniffer extends Thread {
    /**
     * Static, so every getInstance caller gets the same sniffer.
     */
    private static CameraSniffer instance = null;

    private final String bindAddress = "0.0.0.0";
    private final int port = 49142;
    private DatagramSocket socket = null;
    private DatagramPacket packet;
    /**
     * One 4 KiB buffer reused by every receive; longer datagrams are cut to its size.
     */
    private byte[] buffer = new byte[4 * 1024];
    private Context context;

    public CameraSniffer(Context context) {
        super();
        this.context = context;
        packet = new DatagramPacket(buffer, buffer.length);
    }

    /**
     * Stores the application context, so the shared instance does not keep the caller's context.
     */
    public static CameraSniffer getInstance(Context context) {
        if (instance == null) {
            instance = new CameraSniffer(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closes any earlier socket first, so rebinding the port cannot clash with it. Returns false
     * after releasing a partly opened socket if binding fails.
     */
    public boolean openSocket() {
        if (socket != null) {
            socket.disconnect();
            socket.close();
            socket = null;
        }

        try {
            socket = new DatagramSocket(port, InetAddress.getByName(bindAddress));
            socket.setBroadcast(true);
            // The timeout makes receive throw every 500 ms, so the loop notices when running turns
            // false.
            socket.setSoTimeout(500);

            AppLogger.verboseTag("CameraSniffer", "===Create DatagramSocket Successfully!");
        } catch (IOException e) {
            AppLogger.verboseTag("CameraSniffer", "===Create DatagramSocket Failed!");
            e.printStackTrace();
            try {
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                    socket = null;
                }
            } catch (Exception ignored) {
            }

            return false;
        }
        return true;
    }

    public class ReceiveThread extends Thread {
        public volatile boolean running = true;

        /**
         * Drops data once stopping has begun.
         */
        public void broadcastData(String data) {
            if (!running) {
                return;
            }
            Intent intent = new Intent("com.maidr.v1.camera.sniffer");
            intent.putExtra("data", data);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * Order matters: running goes false first, closing the socket makes a blocked receive
         * throw, and interrupt cuts short the 30 s sleep that follows, so run exits promptly.
         */
        public void stopReceiving() {
            running = false;
            if (socket != null) {
                socket.disconnect();
                socket.close();
            }
            socket = null;
            this.interrupt();
        }

        @Override
        public void run() {

            // These fields are static in CameraSnifferData, so each new receive thread resets
            // them.
            CameraSnifferData.crtSeqNum = -1;
            CameraSnifferData.mGPSInfoDataTimeStamp = -1;

            while (running) {
                if (CameraSniffer.this.openSocket()) {
                    try {
                        while (true) {
                            if (!running) {
                                break;
                            }
                            // A receive timeout raises InterruptedIOException, which the catch
                            // below absorbs so the loop checks running again.
                            try {
                                // receive shrinks the packet length to the datagram it got, so the
                                // length is restored to the full buffer before each call.
                                packet.setLength(buffer.length);
                                socket.receive(packet);

                                String data = CameraSnifferData.packetToString(packet);
                                AppLogger.verboseTag("CameraSniffer", "== GET DATA");
                                // A result of 0 from verifyData means the packet passed; any other
                                // value is logged as a checksum error or lost data.
                                if (CameraSnifferData.verifyData(data) == 0) {
                                    if (CameraSnifferData.checkState(data) == CameraSnifferData.DataState.NEW) {
                                        AppLogger.verboseTag("CameraSniffer", "== UPDATE");
                                        broadcastData(data);
                                    } else {
                                        AppLogger.verboseTag("CameraSniffer", "== OLD");
                                        AppLogger.debugTag("CameraSniffer", data);
                                    }
                                } else {
                                    AppLogger.verboseTag("CameraSniffer", "Check sum Error or Data Lost!!!");
                                    AppLogger.debugTag("CameraSniffer", data);
                                }
                            } catch (InterruptedIOException e) {
                            }
                        }

                    } catch (Exception e) {
                        // Any other failure, including a closed or null socket, waits 30 s before
                        // the outer loop reopens the socket.
                        e.printStackTrace();
                        try {
                            Thread.sleep(30000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Binding failed, so the loop waits 30 s before trying again.
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    private ReceiveThread receiveThread;

    /**
     * Does nothing while a receive thread exists; releaseResources clears it so receiving can
     * start again.
     */
    public void startReceiving() {
        if (null != receiveThread) {
            return;
        }

        receiveThread = new ReceiveThread();
        receiveThread.start();
    }

    /**
     * Stops the receive thread, then closes and drops the shared socket.
     */
    public void releaseResources() throws Throwable {
        AppLogger.debugTag("CameraSniffer", "CameraSniffer finalize!");
        if (null != receiveThread) {
            receiveThread.stopReceiving();
            receiveThread = null;
        }
        if (socket != null) {
            socket.disconnect();
            socket.close();
        }

        socket = null;
    }
}

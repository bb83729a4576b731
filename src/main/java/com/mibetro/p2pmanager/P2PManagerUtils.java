/*
 * Static helpers for the P2P layer: byte-array hex formatting, 4-byte integer decoding and range
 * copying, building paths under the "tutk" files subdirectory, TCP port probing, and passing the
 * license constant to the TUTK SDK. The methods share no state and can be called in any order.
 */
package com.mibetro.p2pmanager;

import com.mibetro.midrive.base.utils.FileUtil;
import com.tutk.IOTC.TUTKGlobalAPIs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * @DESC: P2P工具类
 */
public class P2PManagerUtils {


    /**
     * setLicenseKey passes this exact string to TUTK_SDK_Set_License_Key.
     */
    public static final String LICENSE_KEY = "YOUR_TUTK_LICENSE_KEY";

    /**
     * bytes转换为HexString
     *
     * @param bytes bytes
     * @return 对应的数据
     */
    public static String toHexString(byte[] bytes) {
        // Each byte becomes two uppercase hex digits, so {0x0A, (byte) 0xFF} gives "0AFF"; a null
        // or empty array gives "".
        StringBuilder sb = new StringBuilder();
        if (!isEmpty(bytes)) {
            for (int i = 0; i < bytes.length; i++) {
                sb.append(String.format("%02X", bytes[i]));
            }
        }
        return sb.toString();
    }

    /**
     * 读取4字节int：isHighFirst 为 true 时 by[0] 为最低字节，否则 by[0] 为最高字节
     */
    public static int readInt(byte[] by, boolean isHighFirst) {
        // Needs at least four bytes, or indexing throws ArrayIndexOutOfBoundsException. For {0x01,
        // 0x02, 0x03, 0x04}, true yields 0x04030201 and false yields 0x01020304.
        int b1, b2, b3, b4;
        if (isHighFirst) {
            b1 = by[0] & 0xff;
            b2 = (by[1] & 0xff) << 8;
            b3 = (by[2] & 0xff) << 16;
            b4 = (by[3] & 0xff) << 24;
        } else {
            b1 = (by[3] & 0xff);
            b2 = (by[2] & 0xff) << 8;
            b3 = (by[1] & 0xff) << 16;
            b4 = (by[0] & 0xff) << 24;
        }
        return b1 | b2 | b3 | b4;
    }

    /**
     * 截取byte数组 不改变原数组
     *
     * @param bytes 原数组
     * @param from  开始截取的位置
     * @param to    结束的位置（包含）
     * @return 截取后的数组,如果不满足0<=from<=to<原数组的长度,返回null
     */
    public static byte[] copyRange(byte[] bytes, int from, int to) {
        byte[] newByte = null;
        if (bytes == null)
            return newByte;
        if (from < 0 || from >= bytes.length || to < 0 || to >= bytes.length)
            return newByte;
        if (from > to)
            return newByte;
        // The range includes both ends, so from=1, to=3 on a five-byte array copies bytes 1, 2 and
        // 3 into a new three-byte array.
        newByte = new byte[to - from + 1];
        for (int i = from; i <= to; i++) {
            newByte[i - from] = bytes[i];
        }
        return newByte;
    }

    public static String buildTutkPath(String path) {
        // Appends path, after a "/", to the directory that FileUtil returns for "tutk".
        return FileUtil.getFilesSubPath("tutk") + "/" + path;
    }


    /***
     * 判断字节数组是否为空
     */
    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean isLocalPortOpen(int port) {
        // Any exception, including a failed lookup, counts as the port being in use and returns
        // true.
        try {
            return isPortOpen("127.0.0.1", port);
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isPortOpen(String host, int port) throws UnknownHostException {
        // UnknownHostException from the lookup is thrown to the caller and is not turned into
        // false.
        InetAddress inetAddress = InetAddress.getByName(host);
        try {
            // This Socket constructor connects at once, so success means something accepts TCP
            // connections on that port.
            Socket socket = new Socket(inetAddress, port);
            // 仅用于探测端口，连接成功后立即关闭
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return true;
        } catch (IOException e) {
            // A refused or failed connection means nothing is listening, reported as false.
            return false;
        }
    }

    /**
     * 设置P2P LicenseKey
     *
     * @return SDK返回码
     */
    public static int setLicenseKey() {
        return TUTKGlobalAPIs.TUTK_SDK_Set_License_Key(LICENSE_KEY);
    }

}

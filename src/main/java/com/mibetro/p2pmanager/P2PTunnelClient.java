/*
 * Wraps the P2PTunnel agent for one IOTC session. connect initializes the agent once, attaches a
 * tunnel session to an IOTC session that is already open, and maps each requested remote port to a
 * free local port, reporting the map or an error code through InfoCallback. Mapping handles are
 * kept so destroy or a disconnect can stop them. The agent's status callback turns its disconnect
 * and auth-failure codes into a task on the shared executor that releases the tunnel and then
 * notifies the P2PStateListener.
 */
package com.mibetro.p2pmanager;

import com.mibetro.midrive.base.utils.AppLogger;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.P2PTunnelConnectionType;
import com.tutk.IOTC.sP2PTunnelSessionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class P2PTunnelClient implements P2PTunnelAPIs.IP2PTunnelCallback {
	private static final String LOG_TAG = "P2PManager|P2PTunnelClient";

	private ExecutorService executor;
	private int connectionType;
	private int maxSessions;
	private int bufferSize;

	private P2PTunnelAPIs tunnelApi;
	/**
	 * Tunnel session id from P2PTunnelAgent_Attach_Connect; a negative value means there is none.
	 */
	private int sessionId = -1;
	/**
	 * Handles returned by P2PTunnelAgent_PortMapping, not local port numbers; each one is passed
	 * back to P2PTunnelAgent_StopPortMapping.
	 */
	private List<Integer> portMappings = new ArrayList<>();
	/**
	 * True after agent setup succeeds; destroy and handleDisconnect both reset it.
	 */
	private volatile boolean initialized;
	private P2PStateListener listener;


	P2PTunnelClient(int connectionType, int maxSessions, int bufferSize, P2PStateListener listener, ExecutorService executor) {
		this.tunnelApi = new P2PTunnelAPIs(this);
		this.connectionType = connectionType;
		this.maxSessions = maxSessions;
		this.bufferSize = bufferSize;
		this.listener = listener;
		this.executor = executor;
	}


	/**
	 * Runs on the caller's thread and reports through callback before returning. Agent setup
	 * happens once per instance, and a setup error returns before any attach.
	 */
	void connect(final InfoCallback callback, final int sid, final String auth, final int... ports) {


		if (!initialized) {
			int nRet = tunnelApi.P2PTunnelSetConnectionOption(P2PTunnelConnectionType.TUNNEL_CONNECT_MANUAL);
			if (nRet != 0) {
				AppLogger.infoTag(LOG_TAG, String.format("P2PTunnelSetConnectionOption() error[%d]!", nRet));
				callback.onErrorCode(nRet);
				return;
			}
			nRet = tunnelApi.P2PTunnelAgentInitialize(maxSessions);
			// -30007: already initialized
			if (nRet != 0 && nRet != -30007) {
				AppLogger.infoTag(LOG_TAG, String.format("P2PTunnelAgentInitialize() error[%d]", nRet));
				callback.onErrorCode(nRet);
				return;
			}
			initialized = true;
		}

		byte[] authBytes = auth.getBytes();
		int[] errorCode = new int[1];
		//连接到设备端的P2PTunnel socket重定向

		//调用前必须先初始化IOTCAPIs、P2PTunnelAPIs；调用结束后调用P2PTunnelAPIs、IOTCAPIs的反初始化
		sessionId = tunnelApi.P2PTunnelAgent_Attach_Connect(sid, connectionType, authBytes, authBytes.length, errorCode);
		AppLogger.debugTag(LOG_TAG, "P2PTunnelAgent_Attach_Connect(.)=" + sessionId);
		AppLogger.debugTag(LOG_TAG, "P2PTunnelAgent_Attach_Connect(.) Error Message = " + errorCode[0]);


		// A non-negative id means the attach worked; a negative value is passed to onErrorCode
		// unchanged.
		if (sessionId >= 0) {
			final int res = tunnelApi.P2PTunnel_SetBufSize(sessionId, bufferSize);
			AppLogger.debugTag(LOG_TAG, "P2PTunnel_SetBufSize SID[" + sessionId + "], result=>" + res);

			// Only ports that got a mapping are included, so the map can be smaller than ports or
			// even empty, and it is still reported through onStatusChanged.
			Map<Integer, Integer> portMap = new HashMap<>();
			for (int port : ports) {
				int mapPort = mapPort(sessionId, port);
				if (mapPort > 0) {
					portMap.put(port, mapPort);
				}
			}
			callback.onStatusChanged(portMap);
		} else {
			callback.onErrorCode(sessionId);
		}

	}

	/**
	 * Returns the local port on success, or -1 when no free port exists or the agent refuses the
	 * mapping; only successful handles are recorded.
	 */
	private int mapPort(int sessionId, int remotePort) {
		final int localPort = findFreeLocalPort();
		if (localPort > 0) {
			int portMapping = tunnelApi.P2PTunnelAgent_PortMapping(sessionId, localPort, remotePort);
			AppLogger.debugTag(LOG_TAG, "P2PTunnelAgent_PortMapping(" + localPort + ", " + remotePort + ")=" + portMapping);
			if (portMapping >= 0) {
				//http://127.0.0.1:localPort to visit the device side camera
				AppLogger.debugTag(LOG_TAG, "vist: http://127.0.0.1:" + localPort);
				portMappings.add(portMapping);
				return localPort;
			}
		} else {
			AppLogger.debugTag(LOG_TAG, "no more local port!");
		}

		return -1;
	}

	/**
	 * 获取空闲的端口
	 */
	private int findFreeLocalPort() {
		// Scans 1024 through 65534 in order and returns the first port that
		// P2PManagerUtils.isLocalPortOpen reports as not open, or -1 when every one is.
		for (int i = 1024; i < 65535; i++) {
			if (!P2PManagerUtils.isLocalPortOpen(i)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 清空P2PTunnel资源
	 */
	void destroy() {
		// Stops the mappings before disconnecting the tunnel session, then deinitializes the agent
		// only if this instance had initialized it.
		AppLogger.debugTag(LOG_TAG, "---sysDestroy");
		if (tunnelApi != null) {
			//已经映射的端口全部关闭
			for (int port : portMappings) {
				if (port >= 0) {
					tunnelApi.P2PTunnelAgent_StopPortMapping(port);
				}

			}
			portMappings.clear();
			if (sessionId >= 0) {
				AppLogger.debugTag(LOG_TAG, "---sysDestroy P2PTunnelAgent_Disconnect");
				tunnelApi.P2PTunnelAgent_Disconnect(sessionId);
			}

			if (initialized) {
				AppLogger.debugTag(LOG_TAG, "---sysDestroy P2PTunnelAgentDeInitialize");
				tunnelApi.P2PTunnelAgentDeInitialize();
			}
			initialized = false;
		}

	}

	/**
	 * Called by the agent when a tunnel session is established; it applies the buffer size to the
	 * reported session and returns 0.
	 */
	@Override
	public int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo sessionInfo) {
		AppLogger.debugTag(LOG_TAG, "sessionInfo: SID[" + sessionInfo.getSID() + "]"
				+ " IP[" + sessionInfo.getRemoteIP() + "]" + " NAT[" + sessionInfo.getNatType() + "]");
		//连接建立成功
		final int res = tunnelApi.P2PTunnel_SetBufSize(sessionInfo.getSID(), bufferSize);
		AppLogger.debugTag(LOG_TAG, "P2PTunnel_SetBufSize SID[" + sessionId + "], result=>" + res);
		return 0;
	}

	/**
	 * Only the two codes below lead to a teardown; the agent's other status codes are ignored.
	 */
	@Override
	public void onTunnelStatusChanged(int error, final int sessionId) {
		//连接异常退出
		if (error == -30006) {
			handleDisconnect(false, sessionId);
		} else if (error == -30008) {
			//授权失败
			handleDisconnect(true, sessionId);
		}
	}

	/**
	 * Queued on the shared executor so it runs in order with the manager's work. sessionId and
	 * initialized are reset before the listener is called, so the destroy that the manager's
	 * teardown then runs skips the disconnect and deinitialize already done here.
	 */
	private void handleDisconnect(final boolean authFail, final int sessionId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				AppLogger.debugTag(LOG_TAG, "MSG_TUNNEL_DISCONNECT(nSID)" + sessionId + " (authFail)" + authFail);
				for (int portMapping : portMappings) {
					if (portMapping >= 0) {
						tunnelApi.P2PTunnelAgent_StopPortMapping(portMapping);
					}
				}
				portMappings.clear();
				final int nRetunDisconnect = tunnelApi.P2PTunnelAgent_Disconnect(sessionId);
				P2PTunnelClient.this.sessionId = -1;
				AppLogger.debugTag(LOG_TAG, "recv: msg.arg2(nRetunDisconnect)" + nRetunDisconnect);
				tunnelApi.P2PTunnelAgentDeInitialize();
				initialized = false;
				if (listener != null) {
					if (authFail) {
						listener.onAuthFailed();
					} else {
						listener.onDisconnected();
					}
				}
			}
		});

	}


}

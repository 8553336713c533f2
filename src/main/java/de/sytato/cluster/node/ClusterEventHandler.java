package de.sytato.cluster.node;

import java.util.ArrayList;

public interface ClusterEventHandler {
	
	/**
	 * Token positions in a tokenized packet. CALLID shares slot 3 with ARG1, so in a call packet
	 * every argument sits one slot later.
	 */
	int PACKETTYPE= 0;
	int SENDER    = 1;
	int	COMMAND   = 2;
	int ARG1      = 3;
	int CALLID    = 3;
	int ARG2      = 4;
	int CALLARG1  = 4;
	int ARG3      = 5;
	int CALLARG2  = 5;
	int ARG4      = 6;
	int CALLARG3  = 6;
	int ARG5      = 7;
	int CALLARG4  = 7;
	int ARG6      = 8;
	int CALLARG5  = 8;
	int ARG7      = 9;
	int CALLARG6  = 9;
	/**
	 * Things to happen when an event arrives
	 * @param packet packet with header and arguments
	 * @return ArrayList of Strings to send as result back to packet's originator.
	 */
	public ArrayList handleClusterEvent(String[] packet);

}

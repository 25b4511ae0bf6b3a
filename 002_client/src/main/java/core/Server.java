/*
 * Receives each knocked client's listening socket; KnockServer closes it once the call returns.
 */
package core;

import java.net.ServerSocket;

public interface Server {

    void acceptClient(String name, ServerSocket socket);

    void acceptSpectator(ServerSocket socket);
}

// Stand-in for the update SDK's asynchronous request unit: the work AsyncRequestClient runs off the
// main thread.
package unnamed;

public abstract class ClientRequest {

    public abstract JsonResponse send();
}

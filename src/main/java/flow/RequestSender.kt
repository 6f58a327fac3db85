package flow

/**
 * Runs a request's work for the given event, suspending until it is done.
 */
interface RequestSender {
    suspend fun sendRequest(event: RequestEvent)
}

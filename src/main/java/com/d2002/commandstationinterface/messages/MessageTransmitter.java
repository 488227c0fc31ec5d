package com.d2002.commandstationinterface.messages;

import com.d2002.misc.ExtendedThread;
import com.d2002.misc.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/**
 * Thread that drives the head of requestQueue through its states, one request at a time. Sequences
 * are kept in a separate queue and started one at a time by releasing their semaphore.
 */
public class MessageTransmitter extends ExtendedThread
{

    // Business access to the message processor.
    final IMessageProcessor getMessageProcessor()
    {
        // Held weakly, so get() returns null once the processor is no longer strongly reachable
        // elsewhere.
        return this.messageProcessorWR.get();
    }

    // Weak reference to the message processor.
    private WeakReference<IMessageProcessor> messageProcessorWR = null;

    static private int _cTimeout = 2000;


    // Message request queue.
    private LinkedList<AbstractMessageOutgoing> requestQueue = new LinkedList<AbstractMessageOutgoing>();

    // Message sequence queue.
    private LinkedList<AbstractMessageSequence> sequenceQueue = new LinkedList<AbstractMessageSequence>();

    public MessageTransmitter( IMessageProcessor messageProcessor )
    {
        super( "MessageTransmitter", _cTimeout );

        // Weak reference to the message processor.
        this.messageProcessorWR = new WeakReference( messageProcessor );

    }

    // Semaphore to signall the reception of new requests.
    private Semaphore processRequestSemaphore = new Semaphore(0, false);


    // Sequence released and not yet ended, null while none runs.
    private AbstractMessageSequence runningSequence = null;

    // Queue a sequence, either first or last, then start it if no sequence is running.
    public synchronized void addSequenceInQueue(AbstractMessageSequence sequence,
                                                boolean runFirst)
    {
        // With runFirst the sequence goes ahead of all sequences already queued, but it does not
        // interrupt the one running.
        if (runFirst)
        {
            this.sequenceQueue.addFirst(sequence);
        }
        else
        {
            this.sequenceQueue.addLast(sequence);
        }
        // A running sequence starts the next one when it ends.
        if ( this.runningSequence == null )
            startNextSequenceInQueue();
    }

    public synchronized void addFirstSequenceInQueue(AbstractMessageSequence sequence)
    {
        this.sequenceQueue.addFirst(sequence);
        if ( this.runningSequence == null )
            startNextSequenceInQueue();
    }

    public synchronized void startNextSequenceInQueue()
    {
        // Called when the running sequence ends. The head is removed whatever its state. A
        // sequence that is not eWaitingToRun is dropped without being released, and the next one
        // is tried.
        this.runningSequence = null;
        while ( this.runningSequence == null && this.sequenceQueue.size() > 0 )
        {
            final AbstractMessageSequence nextSequence = this.sequenceQueue.removeFirst();
            if ( nextSequence.getState().equals( AbstractMessageSequence.eMessageSequencerState.eWaitingToRun ) )
            {
                this.runningSequence = nextSequence;
                nextSequence.getProcessingSemaphore().release();
            }
        }
    }

    /**
     * Appended at the tail. It is not sent until wakeupProcessingLoop runs and it reaches the
     * head.
     */
    final void addRequestInQueue(final AbstractMessageOutgoing message)
    {
        System.out.println(String.format(new StringBuilder( "MT>    -Adding request: " )
                                                .append( message.toString() ).toString() ) );

        // add the request at the end of the queue
        this.requestQueue.add( message );

        displayThreadInfo();
    }

    final void removeRequestFromQueue(final AbstractMessageOutgoing req)
    {
        System.out.println(String.format(new StringBuilder( "MT>    -Removing request from queue: " )
                                                .append( req.toString() )
                                                .append( " (" ).append( req.getState() ).append( ")" ).toString() ) );

        // Only the head may be removed. An empty queue or a different request is logged, and the
        // queue is left unchanged.
        if ( requestQueue.size() == 0 )
        {
            displayThreadInfo();
            Logger.logException( new Exception("No pending request") );
        }
        else if ( requestQueue.peek().equals( req ) == false )
        {
            displayThreadInfo();
            Logger.logException( new Exception("Only the first request of the queue can be removed") );
        }
        else
        {
            requestQueue.poll();

            displayThreadInfo();
        }
    }
    
    
    // Wake up the transmitter processing loop.
    final void wakeupProcessingLoop()
    {
        // Each call adds one permit, and each permit makes the loop re-examine the head once.
        this.processRequestSemaphore.release();
    }

    final AbstractMessageOutgoing getCurrentRequest()
    {
        // Returns null when the queue is empty.
        return this.requestQueue.peek();
    }


    // Thread processing loop.
    @Override
    protected final void run()
    {


            System.out.println(String.format("MT>MessageTransmitter launched:" ) );
        
            //+------------------------------------------------------------------------+
            //| main loop for processing the phases of the queued requests             |
            //+------------------------------------------------------------------------+
            while ( true )
            {
                try
                {
                    System.out.println(String.format("MT>MessageTransmitter waiting .....\n" ) );
                    // Wait until a request has to be processed
                    this.processRequestSemaphore.acquire();

                    // avoid access conflict on the pending request queue.
                    synchronized( this )
                    {
                        System.out.println(String.format("MT>MessageTransmitter processing:" ) );
                        
                        displayThreadInfo();
                        
                        // Only the head is examined. The loop ends once the head is loaded, sent,
                        // awaiting its answer or completed.
                        AbstractMessageOutgoing firstRequest = this.requestQueue.peek();

                        // process the pending requests
                        while ( firstRequest != null )
                        {                             
                            // The outgoing request is loaded but not ready yet: stop processing.
                            if ( firstRequest.getState().equals( AbstractMessageOutgoing.eAbstractMessageOutgoingState.loaded ) )
                            {
                                System.out.println(String.format(new StringBuilder( "MT>    -Waiting for request to be ready: " ).append( firstRequest.toString() ).toString() ) );
                                
                                firstRequest = null;
                            }
                            else    
                                // The outgoing request is ready for transmission
                                if ( firstRequest.getState().equals( AbstractMessageOutgoing.eAbstractMessageOutgoingState.pendingTransmission ) )
                            {
                                System.out.println(String.format(new StringBuilder( "MT>    -Transmiting request: " ).append( firstRequest.toString() ).toString() ) );
                                
                                // After a successful transmit the loop stops, and the answer
                                // arrives through the receiver. On failure the head is read again,
                                // because termination may have changed the queue.
                                try
                                {
                                    firstRequest.transmit();

                                    firstRequest = null;
                                }
                                catch ( Exception txe )
                                {
                                    // Terminate the request on transmission failure
                                    firstRequest.terminateOnException( new MessageException( txe ) );

                                    // Move to the next request in queue
                                    firstRequest = this.requestQueue.peek();
                                }
                            }
                            else
                                // The request is waiting for its answer: stop processing.
                                if ( firstRequest.getState().equals( AbstractMessageOutgoing.eAbstractMessageOutgoingState.pendingReception ) )
                            {
                                firstRequest = null;
                            }
                            else
                                // The outgoing request is completed: stop processing.
                                if ( firstRequest.getState().equals( AbstractMessageOutgoing.eAbstractMessageOutgoingState.completed ) )
                            {
                                // A completed request stays at the head until
                                // removeRequestFromQueue takes it off.
                                firstRequest = null;
                            }
                            else
                            {
                                // The request is neither loaded nor ready nor waiting answer nor completed
                                // Terminate it with exception and move to next one
                                firstRequest.terminateOnException( new MessageException("Abnormal state: " + firstRequest.getState() + " for request " + firstRequest) );

                                // Move to the next one
                                firstRequest = this.requestQueue.peek();
                            }
                        } // while ( firstRequest != null )
                    }
                }
                catch ( InterruptedException ie )
                {
                    // An interrupt ends the thread only while stopping. Otherwise it is logged and
                    // the loop waits again.
                    if ( this.getState() == eState.stopping )
                    {
                        return;
                    }
                    else
                    {
                        Logger.logException( new Exception("Not supported interruption of thread ", ie) );
                    }
                }
                catch ( Exception e )
                {
                    Logger.logException( new Exception("MessageTransmitter exception", e) );
                }
            }
    }

    void displayThreadInfo()
    {
        System.out.println( String.format( new StringBuilder( "MT>    -Request queue size : " )
                                                   .append( requestQueue.size() ).toString() ) );
        for ( int i = 0; i < requestQueue.size(); i++ )
        {
            System.out.println( String.format( new StringBuilder( "MT>        -" )
                                                       .append( i )
                                                       .append( " " ).append( requestQueue.get( i ).toString() )
                                                       .append( " - " ).append( requestQueue.get( i ).getState() )
                                                       .toString()
                                               ) );
        }
    }

}

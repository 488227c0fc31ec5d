/*
 * Runs a background thread that turns pushed byte arrays into incoming messages and routes them.
 * Callers of processReceivedBytes append to rxStack under the object's lock and release a
 * semaphore. The run loop then wakes and, under the same lock, asks the message processor to
 * decode packets from the stack until decode returns null. Each packet is first matched against
 * the answer class of the transmitter's current request when that request is waiting for its
 * answer, then against the processor's unrequested message classes, whose handling is queued on a
 * RunnableQueue. A packet that matches neither is reported as an internal exception.
 */
package com.d2002.commandstationinterface.messages;

import com.d2002.misc.ExtendedThread;
import com.d2002.misc.Logger;
import com.d2002.misc.RunnableQueue;
import com.d2002.misc.Stack;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class MessageReceiver extends ExtendedThread
{

    // Business access to the message processor.
    final IMessageProcessor getMessageProcessor()
    {
        // WeakReference.get returns null once the processor has been garbage collected, so this
        // receiver never keeps the processor reachable on its own.
        return this.messageProcessorWR.get();
    }

    // Weak reference to the message processor.
    private WeakReference<IMessageProcessor> messageProcessorWR = null;

    /**
     * Shared by every receiver instance and passed with the thread name to the ExtendedThread
     * constructor.
     */
    static private int _cTimeout = 2000;

    /**
     * Only stores references and builds the stack; taskQueue is not created here but in run, so it
     * exists only once the thread is running.
     */
    public MessageReceiver( IMessageProcessor messageProcessor,
                            int stacksize, int cleaningThreshold )
    {
        super( "MessageReceiver", _cTimeout );

        // Weak reference to the message processor.
        this.messageProcessorWR = new WeakReference( messageProcessor );

        // stacksize and cleaningThreshold are passed unchanged to Stack, which defines what they
        // mean.
        this.rxStack = new Stack( stacksize, cleaningThreshold );

    }

    // Semaphore to signall the reception of new bytes.
    private Semaphore processRequestSemaphore = new Semaphore(0, false);

    /**
     * Caller threads push into this stack and the receiver thread decodes from it; the push and
     * the decode loop both run inside synchronized(this).
     */
    private Stack rxStack;

    // Runnable task queue to execute decoded unrequested messages outside the reception loop.
    private RunnableQueue taskQueue = null;

    /**
     * Stores the received bytes and wakes up the receiver thread.
     *
     * @param data
     */
    public final void processReceivedBytes( int []data )
    {
        // Holding the lock keeps a push from interleaving with the receiver's decode loop, which
        // runs under the same monitor.
        synchronized( this )
        {
            // A failing push or log line is reported to the processor instead of being thrown, so
            // the semaphore below is still released.
            try
            {
                // +------------------------------------------------------------------------+
                // | Store incoming bytes in stack.                                         |
                // +------------------------------------------------------------------------+
                rxStack.push( data );


                // Logs the whole stack after the push, not just the new bytes.
                System.out.println(String.format("MR>Input stream stack: %s", getMessageProcessor().toString( rxStack.getContent() ) ) );
            }
            catch ( Throwable e )
            {
                getMessageProcessor().notifyOnInternalException(
                        new Exception("Unable to process input stream", e) );

            }
        }

        // +------------------------------------------------------------------------+
        // | Wake up the message receiver thread.                                   |
        // +------------------------------------------------------------------------+
        processRequestSemaphore.release();
    }

    /**
     * Clears the received bytes.
     */
    public final void clearReceivedBytes()
    {
        // The size is read before clear, so the log reports how many bytes are being dropped.
        System.out.println(new StringBuilder( "MR>    -clear input stream (" ).append( rxStack.getContentSize() ).append( " bytes)" ).toString() );

        rxStack.clear();
    }

    @Override
    protected final void run()
    {


        System.out.println(String.format("MR>MessageReceiver launched:" ) );

        // Created by the receiver thread itself, so unrequested handlers can be queued here
        // instead of being called inside the locked decode loop.
        taskQueue = new RunnableQueue();

        // +------------------------------------------------------------------------+
        // | Message receiver main processing loop.                                 |
        // +------------------------------------------------------------------------+
        while ( true )
        {
            try
            {

                // The semaphore starts with zero permits and gains one per processReceivedBytes
                // call, so each call allows one pass; since a pass drains every packet decode can
                // find, a later permit may find nothing new.
                System.out.println(String.format("MR>MessageReceiver waiting .....\n" ) );
                // Wait until a new reception event is thrown
                processRequestSemaphore.acquire();

                // The lock is taken after acquire, not before, so pushes are not blocked while
                // this thread waits.
                synchronized( this )
                {
                    System.out.println(String.format("MR>MessageReceiver processing:" ) );

                    int []packet = null;
                    // Loops until decode returns null; a zero-length packet is only logged as no
                    // message, and decode is asked again.
                    do
                    {
                        // The stack content is captured before decode so the parse log can show
                        // the packet beside the stack as it stood when decoding began.
                        System.out.println(String.format("MR>    -process input stream." ) );

                        // +------------------------------------------------------------------------+
                        // | Process decoding of reception buffer.                                  |
                        // +------------------------------------------------------------------------+
                        int []buffer = rxStack.getContent();

                        packet = getMessageProcessor().decode( rxStack );

                        // Null ends the do-while; an empty array skips all matching but does not
                        // end the loop.
                        if ( (packet != null) && (packet.length != 0) )
                        {


                            getMessageProcessor().getMessageProcessorLog().logln("Parsing %s of stack %s",
                                                                                 getMessageProcessor().toString( packet ),
                                                                                 getMessageProcessor().toString( buffer ) );

                            System.out.println(String.format("MR>    -decode message: %s", getMessageProcessor().toString( packet ) ) );

                            // Dumps the transmitter's request queue to the console for tracing.
                            getMessageProcessor().getMessageTransmitter().displayThreadInfo();

                            // +------------------------------------------------------------------------+
                            // | Match incoming message against pending outgoing request.               |
                            // +------------------------------------------------------------------------+
                            AbstractMessageOutgoing outgoingMsg = getMessageProcessor().getMessageTransmitter().getCurrentRequest();

                            // Stays null unless one of the two matching steps below succeeds; the
                            // later steps test it to choose the next case.
                            AbstractMessageIncoming incommingMsg = null;
                            // Only a request in pendingReception can take an answer; a request
                            // that is loaded, pending transmission or completed is skipped, and
                            // the packet falls through to the unrequested classes.
                            if ( (outgoingMsg != null) &&
                                 outgoingMsg.getState().equals( AbstractMessageOutgoing.eAbstractMessageOutgoingState.pendingReception ) )
                            {
                                // match incoming packet against the answer of the outgoing request.
                                incommingMsg = AbstractMessageIncoming.unmarshall( getMessageProcessor(),
                                                                                   outgoingMsg,
                                                                                   packet,
                                                                                   new Class[] { outgoingMsg.getAnswerClass() } );
                                // unmarshall was given only the request's answer class, so null
                                // means the packet is not that answer.
                                if ( incommingMsg != null )
                                {
                                    getMessageProcessor().getMessageProcessorLog().logln("Receiving answer %s for %s",
                                                                                         incommingMsg,
                                                                                         outgoingMsg );

                                    System.out.println(String.format(new StringBuilder( "MR>    -answer matches the pending request [" ).append( incommingMsg ).append( "]" ).toString() ) );

                                    // +------------------------------------------------------------------------+
                                    // | Propagate matched answer to pending outgoing request.                  |
                                    // +------------------------------------------------------------------------+
                                    outgoingMsg.terminateOnAnswer( incommingMsg );

                                }
                                else
                                {
                                    System.out.println(String.format("MR>    -answer does not match the pending request." ) );
                                }
                            }
                            else
                            {
                                System.out.println(String.format("MR>    -no pending request." ) );
                            }

                            // +------------------------------------------------------------------------+
                            // | Match incoming message against available unrequested reception class.   |
                            // +------------------------------------------------------------------------+
                            if ( incommingMsg == null )
                            {
                                // incoming packet does not match a pending outgoing request
                                // can be an unrequested incoming packet
                                final Class []classes = getMessageProcessor().getUnrequestedMessageClasses();
                                // The outgoing request is passed as null because an unrequested
                                // message answers no request.
                                incommingMsg = AbstractMessageIncoming.unmarshall( getMessageProcessor(),
                                                                                   null,
                                                                                   packet, classes);

                                if ( incommingMsg != null )
                                {

                                    // Copies the log's default style and turns on bold, so
                                    // received events stand out from other log lines.
                                    SimpleAttributeSet attr = new SimpleAttributeSet(getMessageProcessor().getMessageProcessorLog().getDefaultStyle());
                                    StyleConstants.setBold(attr, true);

                                    getMessageProcessor().getMessageProcessorLog().logln("Receiving events %s", attr, incommingMsg);

                                    // Logs how many outgoing messages AbstractMessageOutgoing
                                    // reports as pending at this moment.
                                    getMessageProcessor().getMessageProcessorLog().logln("%d pending messages\n", AbstractMessageOutgoing.getPendingMessage());
                                    System.out.println(String.format(new StringBuilder( "MR>    -message matches " +
                                                                                        "unrequest " +
                                                                                        "message: " )
                                                                            .append( incommingMsg.toString() )
                                                                            .append( ". Start processing in new thread." ).toString() ) );
                                    
                                    // A final copy is needed because incommingMsg is reassigned,
                                    // and an anonymous class can capture only final or effectively
                                    // final locals.
                                    final AbstractMessageIncoming unrequestedMessage = incommingMsg;

                                    // +------------------------------------------------------------------------+
                                    // | Let the command station processor know a unrequested message has been received.
                                    // +------------------------------------------------------------------------+
                                    taskQueue.add( new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            // Exceptions from the handler go to the processor's
                                            // exception hook instead of escaping into the task
                                            // queue.
                                            try
                                            {
                                                getMessageProcessor().processUnrequestedMessage( unrequestedMessage );
                                            }
                                            catch ( Exception e )
                                            {
                                                getMessageProcessor().notifyOnInternalException( e );
                                            }
                                        }
                                    } );

                                }
                            }

                            // +------------------------------------------------------------------------+
                            // | Notify exception in case of non matching received packet.              |
                            // +------------------------------------------------------------------------+
                            if ( incommingMsg == null )
                            {
                                // Reached when neither the pending answer class nor any
                                // unrequested class accepted the packet; the loop still goes on to
                                // the next decode.
                                System.out.println(String.format("MR>    -unknown message." ) );
                                
                                getMessageProcessor().notifyOnInternalException( new MessageException("Unknown message: " + getMessageProcessor().toString( packet )) );
                            }



                        }
                        else
                        {
                            System.out.println(String.format("MR>    -no available message" ) );
                        }

                    }
                    while ( packet != null );
                }
            }
            catch ( InterruptedException ie )
            {
                // Interruption ends the thread only in stopping state, after stopping the task
                // queue; any other interrupt is logged and the loop waits again.
                if ( this.getState() == eState.stopping )
                {
                    taskQueue.stop();
                   return;
                }
                else
                {
                    Logger.logException( new Exception("Not supported interruption of thread ", ie) );
                }
            }
            catch ( Exception e )
            {

                // Any other exception from a pass is logged, and the loop returns to waiting
                // instead of ending the thread.
                Logger.logException( new Exception(new StringBuilder( "AbstractDriverRxThread exception: " ).append( e ).toString(), e) );

            }
        }
    }

}

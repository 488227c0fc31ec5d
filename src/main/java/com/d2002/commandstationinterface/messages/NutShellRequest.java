/*
 * Outgoing request with no payload of its own: marshall returns null and toString names only the
 * answer class given to the constructor, so its content is just that expected answer class.
 */
package com.d2002.commandstationinterface.messages;

public class NutShellRequest<ANSWER extends AbstractMessageIncoming> extends AbstractMessageOutgoing<ANSWER>
{
    public NutShellRequest( long timeout, Class<? extends AbstractMessageIncoming> answerClass )
    {
        super( timeout, answerClass );

    }

    @Override
    public String toString()
    {
        return  new StringBuilder("nutshell for class ").append( this.getAnswerClass().getCanonicalName() ).toString();
    }
    
    @Override
    public int[] marshall()
    {
        // nothing to do.
        return null;
    }
}

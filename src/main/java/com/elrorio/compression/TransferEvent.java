package com.elrorio.compression;

import java.util.EventObject;

/**
 * Represents a transfering of a buffer event.
 */
public class TransferEvent extends EventObject
{
    private double count = 0;
    private OperationType operation;

    /**
     * Creates a new instance of TransferEvent.
     *
     * @param source the object which generated this event
     * @param count the number of bytes transfered
     * @param operation the type of the operation
     *
     * @see OperationType
     */
    public TransferEvent(Object source, double count, OperationType operation)
    {
        super(source);
        this.count = count;
        this.operation = operation;
    }

    /**
     * Gets the operation for which this event is generated.
     *
     * @return the operation type
     * @see OperationType
     */
    public OperationType getOperation()
    {
        return operation;
    }

    /**
     * Gets the number of bytes transfered in the operation.
     *
     * @return the number of bytes transfered
     */
    public double getCount()
    {
        return count;
    }
}

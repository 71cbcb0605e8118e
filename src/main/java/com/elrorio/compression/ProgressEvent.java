package com.elrorio.compression;

import java.util.EventObject;

/**
 * Represents a progressing event.
 */
public class ProgressEvent extends EventObject
{
    private double done = 0;
    private double total = 0;

    private OperationType operation;

    /**
     * Creates a new instance of ProgressEvent.
     *
     * @param source the object which generated this event
     * @param done the number of bytes done in the overall operation
     * @param total the total number of bytes in the operation
     * @param operation the type of the operation
     *
     * @see OperationType
     */
    public ProgressEvent(Object source, double done,
        double total, OperationType operation)
    {
        super(source);
        this.done = done;
        this.total = total;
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
     * Gets the number of bytes done in the operation.
     *
     * @return the number of bytes done
     */
    public double getDone()
    {
        return done;
    }

    /**
     * Gets the total number of bytes in the operation.
     *
     * @return the total number of bytes in the operation
     */
    public double getTotal()
    {
        return total;
    }

    /**
     * Gets the percentage of the op done.
     *
     * @return the percent of the operation completed, or -1 if the total is not positive
     */
    public double getPercent()
    {
        return (getTotal() > 0)?
            (getDone()/getTotal()) * 100 : -1;
    }
}

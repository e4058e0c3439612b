package com.zenvonor.accpac.sm;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.jcip.annotations.ThreadSafe;

/**
 * The error stack of a program. Errors are always read from A4W on demand.
 */
@ThreadSafe
public class Errors implements Iterable<Error>
{

    /** Parent */
    private final Program parent;
    
    /**
     * Constructor for Errors
     * @param parent not null
     */
    Errors(final Program parent)
    {
        this.parent = parent;
    }

    /**
     * Clear the error stack.
     */
    public void clear()
    {
        // Affects the program's native stack directly; the Errors object itself holds nothing to
        // clear.
        this.errClearStack(this.parent.getPIB());
    }

    /**
     * Get the error at the given index.
     * 
     * @param index 0 means the topmost error, highest index the bottommost.
     * @return the error
     */
    public Error get(final int index)
    {
        // Each call builds a fresh Error read from the stack as it is now; the index is not
        // range-checked here.
        return new Error(this.parent, index);
    }

    /**
     * Get the total number of errors.
     * 
     * @return the total number of errors.
     */
    public int getCount()
    {
        // Not cached; every call asks native code, so the count follows any change to the stack.
        return errTotalOf(this.parent.getPIB());
    }

    /**
     * Get an iterator over the errors.
     * 
     * @return the iterator, never null.
     */
    @Override
    public Iterator<Error> iterator()
    {
        return new Iter();
    }

    /**
     * Getter for property
     * @return Parent.
     */
    Program getProgram()
    {
        return this.parent;
    }

    /**
     * Clear the error stack.
     * @param hpib obtain from Program.getPIB()
     */
    private native void errClearStack(int hpib);

    /**
     * Returns the total number of errors.
     * @param hpib
     */
    private native int errTotalOf(int hpib);

    /**
     * Iterator for Errors; the count is read anew on each call.
     */
    private class Iter implements Iterator<Error>
    {
        /**
         * Index of the error that next() will return.
         */
        private int index = 0;

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean hasNext()
        {
            // The count is re-read on every call, so clearing the stack mid-iteration ends it, and
            // errors added meanwhile are still reached.
            return (this.index < Errors.this.getCount());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Error next()
        {
            // The stack may have shrunk since hasNext(), so the bound is checked again against a
            // fresh count.
            if ((this.index >= 0) && (this.index < Errors.this.getCount()))
            {
                // The index is incremented before get() runs, so if reading the error fails, that
                // index is still skipped.
                return Errors.this.get(this.index++);
            }
            else
            {
                throw new NoSuchElementException();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void remove()
        {
            // Single errors cannot be removed; only clear() empties the stack.
            throw new UnsupportedOperationException();
        }
    }

}

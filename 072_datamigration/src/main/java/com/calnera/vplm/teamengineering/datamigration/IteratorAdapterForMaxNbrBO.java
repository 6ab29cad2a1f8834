/*
 * Wraps a query iterator so that no more than MaxCnt objects are handed out. init sets the cap and
 * resets the count. Without init the cap stays at Integer.MAX_VALUE. close closes the underlying
 * query.
 */
package com.calnera.vplm.teamengineering.datamigration;

import java.util.Iterator;
import java.util.NoSuchElementException;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;

public class IteratorAdapterForMaxNbrBO implements Iterator<BusinessObjectWithSelect>,
                                            AutoCloseable
{ 
    private final QueryIterator iter;
    private int MaxCnt = Integer.MAX_VALUE;
    private int CntNext = 0;
    
    public IteratorAdapterForMaxNbrBO(QueryIterator iter)
    { 
        this.iter = iter;
    }
    
    public void init(int iMaxNbr)
    {
        this.CntNext = 0;
        this.MaxCnt = iMaxNbr;
    }
    
    @Override 
    public boolean hasNext() 
    {
        // With MaxCnt 2, after two calls to next CntNext+1 is 3, so iteration stops even if the
        // query has more. A cap of zero or less returns nothing.
        if( this.CntNext+1 > this.MaxCnt )
            return false;
        
        return this.iter.hasNext();
    }
    
    @Override 
    public BusinessObjectWithSelect next() 
    {
        try
        {
            // The counter is raised before the check, so a call past the cap throws
            // NoSuchElementException instead of reading the query. A MatrixException from the
            // query is rethrown unchecked because Iterator.next cannot declare it.
            this.CntNext++;
            if( this.CntNext > this.MaxCnt )
                throw new NoSuchElementException( "INFO: max number of treated objects has been reached ("+this.MaxCnt+")" );
            
            return this.iter.next();
        }
        catch (MatrixException e) { throw new RuntimeException( e ); }
    }
    
    @Override 
    public void close() throws Exception { iter.close(); }
}

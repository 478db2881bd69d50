package com.meldevo.m11.arch.datasource;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;

import java.util.Enumeration;

/**
 * Stand-in for the host framework's IDataSource: answers get and set calls by object id.
 */
public interface IDataSource {
    public GetResult get(ObjectId theObjectId)
            throws InvalidObjectIdException, CommunicationException;

    /** @param theRetrievalOption 0 reads the value, 1 asks for its availability */
    public GetResult get(ObjectId theObjectId, int theRetrievalOption)
            throws InvalidObjectIdException, CommunicationException;

    public GetResult get(ObjectId theObjectId, Object theArbitraryObject)
            throws InvalidObjectIdException, CommunicationException, InvalidValueException;

    public SetResult set(ObjectId theObjectId, Object theArbitraryObject)
            throws InvalidValueException, InvalidObjectIdException, CommunicationException;

    public Enumeration getSupportedOids();
}

package com.meldevo.m11.arch.datasource;

/**
 * Stand-in for the host framework's IDataConsumer: a component given a data source by the host.
 */
public interface IDataConsumer {
    public void setDataSource(IDataSource theDataSource);
}

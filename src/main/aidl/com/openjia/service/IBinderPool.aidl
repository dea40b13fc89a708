package com.openjia.service;

interface IBinderPool {
    IBinder queryBinder(int binderCode);
    int getServiceVersionCode();
}

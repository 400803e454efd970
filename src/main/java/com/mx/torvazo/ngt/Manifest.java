package com.mx.torvazo.ngt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String Study_SERVICE="com.mx.torvazo.service.Study_SERVICE";
    }
}

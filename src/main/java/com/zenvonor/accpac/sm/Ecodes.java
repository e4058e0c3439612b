package com.zenvonor.accpac.sm;

/**
 * Error codes.
 */
public class Ecodes
{

    /** Success */
    public static final int SUCCESS = 0;

    /** Unable to open a file */
    public static final int OPEN = 1;

    /** Unable to close a file */
    public static final int CLOSE = 2;

    /** Unable to seek to a given file offset */
    public static final int SEEK = 3;

    /** Unable to read data from a file */
    public static final int READ = 4;

    /** Unable to write data to a file */
    public static final int WRITE = 5;

    /** EOF reached */
    public static final int EOF = 6;

    /** Disk has run completely out of diskspace */
    public static final int DISK_FULL = 7;

    /** Bad data was detected */
    public static final int BAD_DATA = 8;

    /** Access to resource denied */
    public static final int NO_ACCESS = 9;

    /** Unable to create a file */
    public static final int CREATE = 10;

    /** Unable to delete a file */
    public static final int DELETE = 11;

    /** Unable to lock a file */
    public static final int LOCK = 12;

    /** Bad handle specified */
    public static final int BAD_HANDLE = 13;

    /** Bad file specified */
    public static final int BAD_FILE = 14;

    /** Bad path specified */
    public static final int BAD_PATH = 15;

    /** Bad password */
    public static final int BAD_PW = 31;

    /** Buffer too small */
    public static final int BUFFER_SIZE = 32;

    /** Not enough memory was available to complete the operation */
    public static final int NO_MEMORY = 33;

    /** No more handles */
    public static final int NO_HANDLES = 34;

    /** Duplicate key encountered in file */
    public static final int DUPLICATE_KEY = 50;

    /** Requested item not found */
    public static final int NOT_FOUND = 51;

    /** User must change password before logging on */
    public static final int PW_MUSTCHANGE = 70;

    /** User is locked out and can not log on */
    public static final int PW_LOCKEDOUT = 71;

    /** User 's login id has been disabled and can not be used */
    public static final int PW_DISABLED = 72;

    /** New password must be more complex */
    public static final int PW_NOTCOMPLEX = 73;

    /** New password must be longer */
    public static final int PW_TOOSHORT = 74;

    /** Password can not be changed today */
    public static final int PW_NOTFORTODAY = 75;

    /** Password has been previously used; cannot be re-used */
    public static final int PW_ALREADYUSED = 76;

    /** Password set time has not been set */
    public static final int PW_NOSETTIME = 77;

}

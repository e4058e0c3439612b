package com.zenvonor.accpac.sm;

import java.util.Date;

/** Signs on to the host stand-in's sample site as a user does. */
final class Site {

    static final String COMPANY = "SAMLTD";

    private Site() {
    }

    /**
     * Each session signs on to SAMLTD, dated now, with its own new program and shared data sets.
     */
    static Session signOn(String user, String password) {
        return new Session(new ProgramSet(), new SharedDataSet(), user, password, COMPANY, new Date());
    }

    static Session admin() {
        return signOn("ADMIN", "ADMIN");
    }

    static Program program(Session session) {
        return new Program(session, "AR", "AR0024", "65A");
    }
}

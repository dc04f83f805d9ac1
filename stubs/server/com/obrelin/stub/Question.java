package com.obrelin.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * A question a player sent (/Ticket/apply). A follow-up has pid, the serial of the question it
 * joins. status "0" not handled, "1" being handled, "2" finished; response is the agent's reply.
 */
public class Question {
    public String serial;
    public String pid = "";
    public CsServer.Player player;
    public String classLv1;
    public String classLv2;
    public String classText;
    /** The form's answers as JSON text; "detail" is the question itself. */
    public String content;
    public String contact = "";
    public final List<String> pictures = new ArrayList<>();
    public long createTime;
    public String status = "0";
    public String response = "";
    public long responseTime;
    public String score = "";
    public final List<String> feedback = new ArrayList<>();
}

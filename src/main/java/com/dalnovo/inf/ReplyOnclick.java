package com.dalnovo.inf;

/**
 * The player's verdict on an FAQ answer (id; "0" when none was found): solved, or not solved,
 * which asks for a human agent.
 */
public interface ReplyOnclick {
    void replySolve(boolean solved, String id);
}

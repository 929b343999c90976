/*
 * Two callbacks: onSucceed takes a type, several ids and the comment text, and onFail takes
 * nothing.
 */
package com.sydevio.datebox.ui.collect;

public interface DateCommentButtomListener {

    void onSucceed(Integer type,
                   Integer comment_id,
                   Integer engagement_id,
                   Integer dateId,
                   Integer memberId,
                   String comment);

    void onFail();
}

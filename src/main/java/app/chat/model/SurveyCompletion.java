/*
 * Names which parts of a survey finished: rating, feedback or both.
 */
package app.chat.model;

public enum SurveyCompletion
{
    RATING_COMPLETED,
    FEEDBACK_COMPLETED,
    RATING_AND_FEEDBACK_COMPLETED;
    
    SurveyCompletion() {}
    
    /**
     * Returns a new array in declaration order.
     */
    public static SurveyCompletion[] all() {
        return new SurveyCompletion[] { RATING_COMPLETED, FEEDBACK_COMPLETED, RATING_AND_FEEDBACK_COMPLETED };
    }
}

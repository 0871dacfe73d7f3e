/*
 * Lazily created, process-wide holder of an integer state. getInstance uses double-checked locking
 * on the volatile field, so one instance is published, and it starts at state 0.
 */
package app.edc;

public final class DriveState
{

    public static volatile DriveState instance;

    // 상태를 나타내는 변수
    public int state;

    public DriveState( int state )
    {
        setState(state);
    }

    public DriveState( int state, int defaultBgl )
    {
        updateState( state, defaultBgl);
    }

    public DriveState()
    {
    }

    // 상태 설정
    private void setState(int state)
    {
        this.state = state;
    }

    // 1이면 1, 그 외에는 0으로 상태 설정
    private void updateState( int newState, int defaultBgl )
    {
        this.state = newState;

        // The assignment above is overwritten here: newState 1 stays 1, while 2 or -1 becomes 0,
        // and defaultBgl does not affect the result.
        switch ( newState )
        {
            case 1:
                setState(1);
                break;
            default:
                setState(0);
                break;
        }
    }

    public static DriveState getInstance()
    {
        if ( instance == null )
        {
            synchronized ( DriveState.class )
            {
                if ( instance == null )
                {
                    DriveState driveState = new DriveState(); // 싱글톤 객체 생성
                    driveState.state = 0;
                    instance = driveState;
                }
            }
        }
        return instance;
    }
}

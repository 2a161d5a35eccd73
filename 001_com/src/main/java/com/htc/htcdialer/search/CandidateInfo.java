package com.htc.htcdialer.search;

/**
 * Per-candidate match state for the dialer search; counts are split into English and Chinese parts
 * and the arrays are indexed by key.
 */
public class CandidateInfo {
    /* packaged */int curStage = 0;
    /* packaged */int oldMatchCountEn = 0;
    /* packaged */int oldMatchCountCh = 0;
    /* packaged */int newMatchCountEn = 0;
    /* packaged */int newMatchCountCh = 0;

    /**
     * store each key matching position: example: 0(lnxzy),3(z)
     * <br>
     * pos0 : is the place of a each key 1st string being matched successfully
     * <br>
     * pos1 : is the place of a each key 2nd char being matched successfully
     * <br>
     */
    /* packaged */int pos0[] = null, pos1[] = null;

    /**
     * store the status of a key word in the candidateinfo: 0 means not being
     * matched, 1 is matched successfully
     */
    /* packaged */int status[] = null;

    /**
     * mark the switch. in one-phone to multiply-matching mode, the oine-info
     * will split from a fullkeyinfo to many sub-oneinfos the value should be
     * true when splitting
     */
    /* packaged */boolean isSplited = false;

    /**
     * All three arrays get infoCount slots, so any key index used later must stay below infoCount.
     */
    CandidateInfo(int infoCount) {
        pos0 = new int[infoCount];
        pos1 = new int[infoCount];
        status = new int[infoCount];
    }

    public int getOldMatchCount() {
        return oldMatchCountEn + oldMatchCountCh;
    }

    public int getNewMatchCount() {
        return newMatchCountEn + newMatchCountCh;
    }

    /**
     * Advances only when limitStage is -1 (no limit) or exactly the next stage; any other value
     * leaves the state untouched. The new counts become the old ones and are reset, e.g. new 2 En
     * and 1 Ch gives an old total of 3 and a new total of 0.
     */
    public void nextStage(int limitStage) {
        if ((limitStage == -1) || (limitStage == curStage + 1)) {
            curStage++;

            oldMatchCountEn = newMatchCountEn;
            oldMatchCountCh = newMatchCountCh;
            newMatchCountEn = newMatchCountCh = 0;
        }
    }
}

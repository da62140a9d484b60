/*
 * Tracks a card-game hand as candidate card ids and finds the meld types, one table row per type,
 * whose cards the hand still covers. Ids run 0–47, with suit id / 12 and rank id % 12 / 2, so two
 * ids share each suit and rank; trumpCard / 12 is the trump suit. loadLines fills the candidates,
 * the captured cards and the declared meld groups, and marks the cards used by those groups in
 * flags. The meld searches build their counts by calling buildTable, then bumpCounts, then
 * clearBlocked, and then read them in rowFor, extractMeld, bestPair and pickBest. refs and groups
 * index each other, and addCandidate and removeCandidate keep both in step with candidates.
 */
package app.game;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class Board
{
    /**
     * Only trumpCard / 12 is read here, and it gives the trump suit.
     */
    public int trumpCard;
    /**
     * Card ids of the hand; refs.get(i) belongs to candidates.get(i), so both lists must grow and
     * shrink together.
     */
    public ArrayList<Integer> candidates = new ArrayList<>();
    /**
     * Per candidate, one [meld type, index in groups.get(type), position in that group] triple for
     * each declared group it is in; more than one makes groupsString add a star.
     */
    public ArrayList<ArrayList<ArrayList<Integer>>> refs = new ArrayList<>();
    /**
     * Indexed by meld type 0–11 in buildTable's row order; each group holds candidate indices, so
     * moving or removing a candidate means repointing them.
     */
    public ArrayList<ArrayList<ArrayList<Integer>>> groups = new ArrayList<>();
    public ArrayList<Integer> captured;
    /**
     * flags[toRow(type)][id] is true once the id is used by a declared meld of that type; the four
     * suit marriages share one row, which gives 9 rows for 12 types.
     */
    public boolean[][] flags;

    public Board()
    {
        // One list per meld type, so groups.get(type) works for every code classifyHand returns
        // except -1.
        while (groups.size() < 12)
        {
            groups.add(new ArrayList<ArrayList<Integer>>());
        }
        this.captured = new ArrayList<>();
        this.flags = new boolean[9][48];
    }

    /**
     * For each candidate, rowFor gives the best meld row still complete without that card. Picks
     * the candidate whose removal leaves the most MeldTable points, breaking ties by the higher
     * scoreOf, and returns (candidate index, toRow row) or (-1, -1) when no removal leaves a
     * complete meld.
     */
    public Pair<Integer,Integer> bestPair()
    {
        int maxIndex = -1;
        int maxScore = -1111111;
        int scoreInRow = -1;
        int maxScoreInRow = -1;
        int row=-1;
        int bestRow = -1;
        // Counts are built once; rowFor works on its own copy for each candidate.
        int[][] meldCells = this.buildTable();
        this.bumpCounts(meldCells, candidates);
        this.clearBlocked(meldCells);
        for (int i = 0; i < candidates.size(); i++)
        {
            int card = candidates.get(i);
            row = this.rowFor(meldCells, card);
            if (row == -1)
            {
                continue;
            } else if (MeldTable.points[row] > maxScore)
            {
                maxIndex = i;
                bestRow = row;
                maxScore = MeldTable.points[row];
                maxScoreInRow = this.scoreOf(candidates.get(i));
            } else if (MeldTable.points[row] == maxScore)
            {
                scoreInRow = this.scoreOf(candidates.get(i));
                if (scoreInRow > maxScoreInRow)
                {
                    maxIndex = i;
                    bestRow = row;
                    maxScore = MeldTable.points[row];
                    maxScoreInRow = scoreInRow;
                }
            }
        }
        Pair<Integer, Integer> pair = new Pair<>(maxIndex, bestRow);
        if (pair.second == -1)
        {
            pair = new Pair<>(-1, -1);
        }
        return pair;
    }

    /**
     * Considers only candidates that CardCodec.beats accepts against leadCard. Orders them by meld
     * score kept, highest first, then by scoreOf, lowest first. Candidates that keep no meld sort
     * with key -1. Returns a candidate index, or -1 when none qualifies.
     */
    public int pickBest(int leadCard)
    {
        int[][] meldCells = this.buildTable();
        this.bumpCounts(meldCells, candidates);
        this.clearBlocked(meldCells);
        ArrayList<int[]> scored = new ArrayList<>();
        for (int i = 0; i < candidates.size(); i++)
        {
            int card = candidates.get(i);
            int score = this.scoreOf(card);
            // Cards that CardCodec.beats rejects are skipped before rowFor runs, so they never
            // enter the order.
            if (!CardCodec.beats(card, leadCard, this.trumpCard))
            {
                continue;
            }
            int row = rowFor(meldCells, card);
            if (row == -1)
            {
                scored.add(new int[]{-1, score, i});
            } else
            {
                scored.add(new int[]{MeldTable.points[row], score, i});
            }
        }
        // Example: entries {40, 105, 2}, {40, 7, 5} and {-1, 3, 0} sort as {40, 7, 5}, {40, 105,
        // 2}, {-1, 3, 0}, so index 5 is returned.
        Collections.sort(scored, new Comparator<int[]>() {
            @Override
            public int compare(int[] ai, int[] bi) {
                if (bi[0] == ai[0])
                {
                    return ai[1] - bi[1];
                }
                return bi[0] - ai[0];
            }
        });
        if (scored.isEmpty())
        {
            return -1;
        }
        return scored.get(0)[2];
    }

    /**
     * Returns the toRow index of the highest-pointed meld row that still has every card pair
     * covered once card leaves the hand, or -1 when no row does.
     */
    public final int rowFor(int[][] meldCells, int card)
    {
        // Works on a copy, so callers can reuse meldCells for every candidate.
        int[][] table = new int[meldCells.length][];
        for (int r = 0; r < meldCells.length; r++)
        {
            for (int c = 0; c < meldCells[r].length; c++)
            {
                table[r] = meldCells[r].clone();
            }
        }

        // The j loop repeats this step 48 times, so each unflagged cell in card's column ends at 0
        // in every row: a count of 48 or less drops to 0 and a -1 becomes 0; flagged cells are
        // left alone.
        for (int i = 0; i < 12; i++)
        {
            for (int j = 0; j < 48; j++)
            {
                if (!flags[toRow(i)][card])
                {
                    if (table[i][card] > 0)
                    {
                        table[i][card]--;
                    } else
                    {
                        table[i][card] = 0;
                    }
                }
            }
        }

        boolean blocked;
        int maxScore = -111111;
        int row = -1;
        // A pair (j, j + 1) blocks its row when both cells are 0, a meld card with no counted
        // copy; -1 cells never block. Example: if only id q of the pair was counted, removing q
        // turns (1, 0) into (0, 0) and that row fails.
        for (int i = 0; i < 12; i++)
        {
            for (int j = 0; j < 48; j += 2)
            {
                blocked = true;
                for (int k = 0; k < 2; k++)
                {
                    if (table[i][j + k] != 0)
                    {
                        blocked = false;
                        break;
                    }
                }
                if (blocked)
                {
                    break;
                }
                if (j == 46)
                {
                    // A row qualifies only after its last pair (j == 46) passes; strict > keeps
                    // the lower row on equal points.
                    if (MeldTable.points[toRow(i)] > maxScore)
                    {
                        row = toRow(i);
                        maxScore = MeldTable.points[toRow(i)];
                    }
                }
            }
        }
        return row;
    }

    /**
     * Picks the highest-pointed meld row the current hand covers and returns one card id per meld
     * card of that row plus the table row index (not toRow), or an empty list and -1 when no row
     * qualifies.
     */
    public Pair<ArrayList<Integer>, Integer> extractMeld()
    {
        int[][] meldCells = buildTable();
        // count the candidate cards in every meld row
        bumpCounts(meldCells, candidates);
        // zero out flagged cells
        clearBlocked(meldCells);
        // find the highest-scoring row whose every card pair is covered
        int maxScore = -111111;
        int row = -1;
        for (int i = 0; i < 12; i++)
        {
            for (int j = 0; j < 48; j += 2)
            {
                boolean blocked = true;
                for (int k = 0; k < 2; k++)
                {
                    if (meldCells[i][j + k] != 0)
                    {
                        blocked = false;
                        break;
                    }
                }
                if (blocked)
                {
                    break;
                }
                if (j == 46)
                {
                    if (MeldTable.points[toRow(i)] > maxScore)
                    {
                        // Stores the table row i, unlike rowFor, which returns toRow(i); points
                        // are still looked up through toRow.
                        row = i;
                        maxScore = MeldTable.points[toRow(i)];
                    }
                }
            }
        }
        if (row == -1)
        {
            return new Pair<>(new ArrayList<>(), -1);
        }
        ArrayList<Integer> cards = new ArrayList<>();
        for (int i = 0; i < 48; i++)
        {
            // When the even id of a pair is counted, i moves to the odd id, so the loop's i++
            // skips the pair's second copy; an odd id is taken as it is. Example: counts 1 at ids
            // 18 and 19 yield only 18.
            if (meldCells[row][i] > 0)
            {
                cards.add(i);
                while (i % 2 != 1)
                {
                    i++;
                }
            }
        }
        return new Pair<>(cards, row);
    }

    /**
     * Example: with trumpCard 30 (suit 2), id 26 scores rankValue(26) + 100, while id 14 scores
     * just rankValue(14).
     */
    public final int scoreOf(int card)
    {
        int score = CardCodec.rankValue(card);
        if (card / 12 == trumpCard / 12){
            score += 100;
        }
        return score;
    }

    /**
     * Builds a 12x48 table with one row per meld type: the cells of the cards
     * belonging to that meld are 0, all others -1.
     */
    public final int[][] buildTable()
    {
        int trumpRow = trumpCard / 12;
        Integer[] flush = {
                CardCodec.encode(1, trumpRow),
                CardCodec.encode(2, trumpRow),
                CardCodec.encode(3, trumpRow),
                CardCodec.encode(4, trumpRow),
                CardCodec.encode(5, trumpRow)
        };
        Integer[] royalMarriage = {
                CardCodec.encode(3, trumpRow),
                CardCodec.encode(4, trumpRow)
        };
        Integer[] spadesMarriage = {
                CardCodec.encode(3, 0),
                CardCodec.encode(4, 0)
        };
        Integer[] clubsMarriage = {
                CardCodec.encode(3, 1),
                CardCodec.encode(4, 1)
        };
        Integer[] heartsMarriage = {
                CardCodec.encode(3, 2),
                CardCodec.encode(4, 2)
        };
        Integer[] diamondsMarriage = {
                CardCodec.encode(3, 3),
                CardCodec.encode(4, 3)
        };
        Integer[] dix = {
                CardCodec.encode(0, trumpRow)
        };
        Integer[] hundredAces = {
                CardCodec.encode(5, 0),
                CardCodec.encode(5, 1),
                CardCodec.encode(5, 2),
                CardCodec.encode(5, 3)
        };
        Integer[] eightyKings = {
                CardCodec.encode(4, 0),
                CardCodec.encode(4, 1),
                CardCodec.encode(4, 2),
                CardCodec.encode(4, 3),
        };
        Integer[] sixtyQueens = {
                CardCodec.encode(3, 0),
                CardCodec.encode(3, 1),
                CardCodec.encode(3, 2),
                CardCodec.encode(3, 3)
        };
        Integer[] fortyJacks = {
                CardCodec.encode(2, 0),
                CardCodec.encode(2, 1),
                CardCodec.encode(2, 2),
                CardCodec.encode(2, 3),
        };
        Integer[] pinochle = {
                CardCodec.encode(3, 0),
                CardCodec.encode(2, 3),
        };

        // Array position is the meld type code: classifyHand returns these same indexes, and
        // loadLines, groups and flags (through toRow) use them.
        Integer[][] melds = {flush,
                royalMarriage,
                spadesMarriage,
                clubsMarriage,
                heartsMarriage,
                diamondsMarriage,
                dix,
                hundredAces,
                eightyKings,
                sixtyQueens,
                fortyJacks,
                pinochle,
        };
        int[][] meldCells = new int[12][48];
        for (int row = 0; row < 12; ++row)
        {
            for (int col = 0; col < 48; ++col)
            {
                meldCells[row][col] = -1;
            }
        }
        for (int row = 0; row < 12; ++row)
        {
            // The trump suit's plain marriage row becomes all zeros, so its first pair blocks and
            // the row fails in rowFor and extractMeld unless counts reach every pair; row 1 holds
            // those two cards instead.
            if (row == trumpRow + 2)
            {
                int[] disallow = new int[48];
                meldCells[row] = disallow;
                continue;
            }
            // Both col and col + 1 are opened to 0 for each meld card, giving the pair check two
            // cells per card.
            for (int col : melds[row])
            {
                for (int i = 0; i < 2; i++)
                {
                    meldCells[row][col + i] = 0;
                }
            }
        }
        return meldCells;
    }

    /**
     * Maps a group of ids to its meld type code, which is its buildTable row, or to -1. Sorts the
     * caller's list in place, ordering ids by suit and then rank, and every branch relies on that
     * order. Example: with trumpCard 30 (trump suit 2), {20, 18} sorts to {18, 20}, ranks 3 and 4
     * of suit 1, and returns 2 + 1 = 3.
     */
    public int classifyHand(ArrayList<Integer> cards)
    {
        Collections.sort(cards);
        int trump = trumpCard / 12;
        if (cards.size() == 5)
        {
            int c1n = cards.get(0) % 12 / 2;
            int c1s = cards.get(0) / 12;
            int c2n = cards.get(1) % 12 / 2;
            int c2s = cards.get(1) / 12;
            int c3n = cards.get(2) % 12 / 2;
            int c3s = cards.get(2) / 12;
            int c4n = cards.get(3) % 12 / 2;
            int c4s = cards.get(3) / 12;
            int c5n = cards.get(4) % 12 / 2;
            int c5s = cards.get(4) / 12;
            // Sorting lines up ranks 1 to 5 of one suit in order, so any input order of a trump
            // run matches.
            if (c1s == trump &&
                    c2s == trump &&
                    c3s == trump &&
                    c4s == trump &&
                    c5s == trump &&
                    c1n == 1 &&
                    c2n == 2 &&
                    c3n == 3 &&
                    c4n == 4 &&
                    c5n == 5)
            {
                return 0;
            }
        } else if (cards.size() == 2)
        {
            int c1n = cards.get(0) % 12 / 2;
            int c1s = cards.get(0) / 12;
            int c2n = cards.get(1) % 12 / 2;
            int c2s = cards.get(1) / 12;
            if (c1n == 3 && c2n == 4)
            {
                if (c2s == trump && c1s == trump)
                {
                    return 1;
                } else if (c1s == c2s)
                {
                    return 2 + c1s;
                }
            }
            // After sorting, the suit-0 card comes first, so rank 3 of suit 0 with rank 2 of suit
            // 3 matches in either input order.
            if (c1n == 3 && c2n == 2 && c1s == 0 && c2s == 3)
            {
                return 11;
            }

        } else if (cards.size() == 1)
        {
            int c1n = cards.get(0) % 12 / 2;
            int c1s = cards.get(0) / 12;
            if (c1n == 0 && c1s == trump){
                return 6;
            }
        } else if (cards.size() == 4)
        {
            int c1n = cards.get(0) % 12 / 2;
            int c1s = cards.get(0) / 12;
            int c2n = cards.get(1) % 12 / 2;
            int c2s = cards.get(1) / 12;
            int c3n = cards.get(2) % 12 / 2;
            int c3s = cards.get(2) / 12;
            int c4n = cards.get(3) % 12 / 2;
            int c4s = cards.get(3) / 12;
            // The sorted suits must be 0, 1, 2 and 3, one card of each; the shared rank then picks
            // a code from 7 to 10.
            if (c1s == 0 && c2s == 1 && c3s == 2 && c4s == 3) {
                if (c1n == 5 && c2n == 5 && c3n == 5 && c4n == 5)          return 7;
                if (c1n == 4 && c2n == 4 && c3n == 4 && c4n == 4)            return 8;
                if (c1n == 3 && c2n == 3 && c3n == 3 && c4n == 3)            return 9;
                if (c1n == 2 && c2n == 2 && c3n == 2 && c4n == 2)            return 10;

            }
        }
        return -1;
    }

    /**
     * Reads three "label: values" lines: candidate names, captured names, and declared groups
     * separated by ", ". seen is shared across calls and marks card ids already in use. candidates
     * and refs are reset, while captured, groups and flags are only added to.
     */
    public void loadLines(ArrayList<String> lines, boolean[] seen)
    {
        // Keeps the text after the first colon; a line without a colon is kept whole, because
        // indexOf gives -1.
        String candStr = lines.get(0).substring(lines.get(0).indexOf(":") + 1, lines.get(0).length()).trim();
        String capturedStr = lines.get(1).substring(lines.get(1).indexOf(":") + 1, lines.get(1).length()).trim();
        String groupsStr = lines.get(2).substring(lines.get(2).indexOf(":") + 1, lines.get(2).length()).trim();

        candidates.clear();
        refs.clear();
        if (!candStr.isEmpty())
        {
            for (String name : candStr.split(" "))
            {
                int card = CardCodec.parse(name);
                // A name whose id is already taken moves to the next id.
                if (seen[card])
                {
                    card++;
                }
                seen[card] = true;
                candidates.add(card);
                refs.add(new ArrayList<>());
            }
        }
        if (!capturedStr.isEmpty())
        {
            for (String name : capturedStr.split(" "))
            {
                int card = CardCodec.parse(name);
                if (seen[card])
                {
                    card++;
                }
                seen[card] = true;
                captured.add(card);
            }
        }
        if (groupsStr.isEmpty())
        {
            return;
        }
        // Here the trump suit's plain marriage row is set to -1 rather than zeros; classifyHand
        // returns 1 rather than 2 + suit for a trump marriage, so no group is typed to this row.
        int[][] table = buildTable();
        for (int i = 0; i < table[trumpCard / 12 + 2].length; i++)
        {
            table[trumpCard / 12 + 2][i] = -1;
        }

        String[] groupStrs = groupsStr.split(", ");
        // This local array shadows the groups field, which below is reached as this.groups.
        String[][] groups = new String[groupStrs.length][];
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < groupStrs.length; i++)
        {
            groups[i] = groupStrs[i].trim().split(" ");
            ArrayList<Integer> group = new ArrayList<>();
            for (String s : groups[i])
            {
                group.add(CardCodec.parse(s));
            }
            // classifyHand sorts group, so only the type is kept from it; converted below is
            // parsed again in input order to line up with groups[i][j].
            ids.add(classifyHand(group));
        }

        // convertTable[parsed id] holds the id the next occurrence of that name takes, or -1
        // before the name's first use.
        int[] convertTable = new int[48];
        Arrays.fill(convertTable, -1);
        ArrayList<ArrayList<Integer>> converted = new ArrayList<>();
        for (int i = 0; i < groupStrs.length; i++)
        {
            converted.add(new ArrayList<>());
            for (int j = 0; j < groups[i].length; j++)
            {
                converted.get(i).add(CardCodec.parse(groups[i][j]));
            }
        }
        for (int i = 0; i < converted.size(); i++)
        {
            int type = ids.get(i);
            for (int j = 0; j < converted.get(i).size(); j++)
            {
                // Follows up to two stored redirects from earlier occurrences.
                int card = converted.get(i).get(j);
                if (convertTable[card] != -1){
                    card = convertTable[card];
                }
                if (convertTable[card] != -1){
                    card = convertTable[card];
                }
                if (table[type][card] != 0) {
                    card = convertTable[card];
                }
                converted.get(i).set(j, card);
                // A two-character name alternates copies: the next occurrence goes to the other id
                // of the pair, while other names reuse the same id. Example: the first use of 18
                // stays 18 and stores 19; the second becomes 19 and stores 18.
                if (groups[i][j].length() == 2){
                    if (card % 2 == 0){
                        card++;
                    } else {
                        card--;
                    }
                }
                convertTable[CardCodec.parse(groups[i][j])] = card;
            }
        }

        // Ids already taken by candidates or captured cards move to the other copy.
        for (int i = 0; i < converted.size(); i++)
        {
            for (int j = 0; j < converted.get(i).size(); j++){
                if (seen[converted.get(i).get(j)]){
                    ArrayList<Integer> group = converted.get(i);
                    if (converted.get(i).get(j) % 2 == 0){
                        group.set(j, converted.get(i).get(j) + 1);
                    } else {
                        group.set(j, converted.get(i).get(j) - 1);
                    }
                }
            }
        }
        // Marking waits until the move pass is done, so two groups sharing an id keep it and later
        // map to one candidate.
        for (int i=0; i < converted.size(); i++){
            for (int j = 0; j < converted.get(i).size(); j++){
                seen[converted.get(i).get(j)] = true;
            }
        }

        // Rows come from toRow, so the four suit marriages mark the same flags row.
        for (int i = 0; i < converted.size(); i++)
        {
            int type = ids.get(i);
            for (int c : converted.get(i))
            {
                flags[toRow(type)][c] = true;
            }
        }
        // map gives each distinct group id one new candidate index after the parsed candidates; a
        // card in several groups becomes one candidate with several refs.
        int[] map = new int[48];
        Arrays.fill(map, -1);
        for (int i = 0; i < converted.size(); i++){
            for (Integer ref: converted.get(i)){
                if (map[ref] == -1){
                    int newRef = candidates.size();
                    candidates.add(ref);
                    refs.add(new ArrayList<>());
                    map[ref] = newRef;
                }
            }
        }

        for (int i = 0; i < converted.size(); i++)
        {
            int type = ids.get(i);
            ArrayList<Integer> groupRefs = new ArrayList<>();
            for (Integer card : converted.get(i))
            {
                groupRefs.add(map[card]);
            }
            this.groups.get(type).add(groupRefs);
            for (int j = 0; j < groupRefs.size(); j++)
            {
                // The group was just appended, so its index is the list size minus one.
                int groupIndex = this.groups.get(type).size() - 1;
                ArrayList<Integer> ref = new ArrayList<>();
                ref.add(type);
                ref.add(groupIndex);
                ref.add(j);
                this.refs.get(groupRefs.get(j)).add(ref);
            }
        }
    }

    /**
     * Forces every flagged cell that is not -1 to 0, so a card already used in a declared meld of
     * the row's type counts as absent from that meld.
     */
    public final void clearBlocked(int[][] table)
    {
        for (int i = 0; i < 12; i++)
        {
            for (int j = 0; j < 48; j++)
            {
                if (flags[toRow(i)][j] && table[i][j] >= 0)
                {
                    table[i][j] = 0;
                }
            }
        }
    }

    /**
     * Adds 1 per listed id to its cell in each row where the cell is not -1 and not flagged, so
     * duplicate ids add twice; the parameter shadows the field.
     */
    public final void bumpCounts(int[][] table, ArrayList<Integer> candidates)
    {
        for (int i = 0; i < 12; i++)
        {
            for (int j : candidates)
            {
                if (!flags[toRow(i)][j] && table[i][j] >= 0)
                {
                    table[i][j]++;
                }
            }
        }
    }

    /**
     * Strict > keeps the first index on equal scores; -1 when there are no candidates.
     */
    public int maxScoreIndex()
    {
        int maxIndex = -1;
        int maxScore = -11111;
        for (int i = 0; i < candidates.size(); i++)
        {
            int score = scoreOf(candidates.get(i));
            if (score > maxScore)
            {
                maxIndex = i;
                maxScore = score;
            }
        }
        return maxIndex;
    }

    /**
     * Strict < keeps the first index on equal scores; -1 when there are no candidates.
     */
    public int minScoreIndex()
    {
        int minIndex = -1;
        int minScore = 999999;
        for (int i = 0; i < candidates.size(); i++)
        {
            int score = scoreOf(candidates.get(i));
            if (score < minScore)
            {
                minIndex = i;
                minScore = score;
            }
        }
        return minIndex;
    }

    /**
     * Card names joined by single spaces with no trailing space. Empty when nothing is captured.
     */
    public String capturedString()
    {
        String str = "";
        for (int i = 0; i < captured.size(); i++)
        {
            int card = captured.get(i);
            str += CardCodec.toName(card);
            if (i != captured.size()-1){
                str += " ";
            }
        }
        return str;
    }

    /**
     * Shares the live lists instead of copying them, so later changes to this board show through
     * the snapshot.
     */
    public BoardSnapshot snapshot()
    {
        BoardSnapshot snapshot = new BoardSnapshot();
        snapshot.candidates = this.candidates;
        snapshot.refs = this.refs;
        snapshot.groups = this.groups;
        snapshot.captured = this.captured;
        return snapshot;
    }

    /**
     * Names of candidates with no refs, meaning they are in no declared group, in candidate order.
     */
    public String unreferencedString()
    {
        String str = "";
        for (int i = 0; i < candidates.size(); i++)
        {
            int card = candidates.get(i);
            if (refs.get(i).size() == 0)
            {
                str += CardCodec.toName(card);
                if (i != candidates.size()-1){
                    str += " ";
                }
            }
        }
        return str;
    }

    /**
     * Lists groups by type in row order, each as member names joined by spaces and ended by ", ",
     * starring any candidate that is in more than one group. The trims drop the final space and
     * then the comma, e.g. groups [0, 1] and [1] give "n0 n1*, n1*".
     */
    public String groupsString()
    {
        String str = "";
        for (int i = 0; i < groups.size(); i++)
        {
            for (ArrayList<Integer> group : groups.get(i))
            {
                for (int ref : group)
                {
                    int card = candidates.get(ref);
                    str += CardCodec.toName(card);
                    if (refs.get(ref).size() > 1)
                    {
                        str += "*";
                    }
                    // A member's value is compared with the group's last value to skip the space
                    // after it.
                    if (i != groups.size() && ref != group.get(group.size() - 1))
                    {
                        str += " ";
                    }
                }
                str += ", ";
            }
        }

        if (str.length() > 0 && str.substring(str.length() - 1, str.length()).equals(" "))
        {
            str = str.substring(0, str.length() - 1);
        }
        if (str.length() > 0 && str.substring(str.length() - 1, str.length()).equals(","))
        {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Adds an empty refs entry so refs stays aligned with candidates.
     */
    public void addCandidate(int card)
    {
        candidates.add(card);
        refs.add(new ArrayList<>());
    }

    /**
     * Swap-removes candidate index. Each group holding it is deleted, with the type's last group
     * moved into the freed slot, and the last candidate moves into index; other members stay
     * candidates but have their refs of that type dropped.
     */
    public void removeCandidate(int index)
    {
        for (ArrayList<Integer> ref : refs.get(index))
        {
            for (int r : groups.get(ref.get(0)).get(ref.get(1)))
            {
                for (int j = 0; j < refs.get(r).size(); j++)
                {
                    ArrayList<Integer> refOther = refs.get(r).get(j);
                    // The removed candidate's own ref stays in place while the outer loop reads
                    // it; its whole refs entry is discarded at the end.
                    if (refOther.get(0) == ref.get(0) && !refOther.equals(ref))
                    {
                        refs.get(r).set(j, refs.get(r).get(refs.get(r).size() - 1));
                        refs.get(r).remove(refs.get(r).size() - 1);
                    }
                }
            }
            // The last group of this type moves into the dropped group's slot, so its members'
            // refs are repointed there.
            int last = groups.get(ref.get(0)).size() - 1;
            for (int r : groups.get(ref.get(0)).get(last))
            {
                for (ArrayList<Integer> refOther : refs.get(r))
                {
                    if (refOther.get(0).equals(ref.get(0)) && refOther.get(1) == last)
                    {
                        refOther.set(1, ref.get(1));
                    }
                }
            }
            groups.get(ref.get(0)).set(ref.get(1), groups.get(ref.get(0)).get(groups.get(ref.get(0)).size() - 1));
            groups.get(ref.get(0)).remove(groups.get(ref.get(0)).size() - 1);
        }

        // Groups that point at the last candidate are repointed to index before the swap below
        // moves it there.
        if (index != candidates.size() - 1)
        {
            for (ArrayList<Integer> ref : refs.get(refs.size() - 1))
            {
                groups.get(ref.get(0)).get(ref.get(1)).set(ref.get(2), index);
            }
        }

        // Swapping with the last element before removing it means only the last candidate's index
        // changes.
        candidates.set(index, candidates.get(candidates.size() - 1));
        candidates.remove(candidates.size() - 1);

        refs.set(index, refs.get(refs.size() - 1));
        refs.remove(refs.size() - 1);

    }


    /**
     * Maps a meld type code 0–11 to a flags row 0–8, the same index MeldTable.points is read with:
     * 0 and 1 stay, the four suit marriages 2–5 share 2, and 6–11 become 3–8 (e.g. 11 gives 8).
     */
    public int toRow(int type)
    {
        if (type < 2)
        {
            return type;
        } else if (type >= 2 && type <= 5)
        {
            return 2;
        } else
        {
            return type - 3;
        }
    }

    /**
     * row is a flags row, not a meld type; marking a card for row 0 also marks it for row 1.
     */
    public void markFlags(ArrayList<Integer> cards, int row)
    {
        for (int card : cards)
        {
            flags[row][card] = true;
            if (row == 0)
            {
                flags[1][card] = true;
            }
        }
    }
}

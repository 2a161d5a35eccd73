/*
 * Lays out feed items as a list of grid rows holding one full-width tile or two half-width tiles,
 * and serves them to an AbsListView. Separate portrait and landscape row lists are kept, and
 * m_ActiveRows points at whichever matches the orientation. The data methods build rows on the
 * calling thread with generateRows and generateRowsLand, then post a runnable to the main looper
 * that swaps the rows in, reorders neighbouring rows, trims to capacity and notifies the list.
 * getView turns a row into a container held by a ViewHolder and reuses tiles up to
 * m_ValidCellInfo, while onMovedToScrapHeap sends the other tiles back to the recycler. The
 * adapter also listens to scrolling, and the tracked visible range decides which FeedUiWorker
 * tasks are obsolete or high priority.
 */
package com.htc.libmosaicview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Space;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.IFeedView;
import com.htc.libfeedframework.image.FeedImageData;
import com.htc.libfeedframework.image.FeedImageLoadTask;
import com.htc.libfeedframework.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FeedGridAdapter extends BaseAdapter implements AbsListView.RecyclerListener, AbsListView.OnScrollListener, FeedUiWorker.TaskExecutionPolicy
{
	private static final String LOG_TAG = FeedGridAdapter.class.getSimpleName();
	private Context m_Context;
	
	/**
	 * Portrait rows. Data changes from setData, addData, addLoadMoreData and
	 * updateUIWithPendingData land here only inside runnables run on m_Handler's main looper.
	 */
	private ArrayList<FeedGridRow> m_RowList = new ArrayList<FeedGridRow>();
	/**
	 * Landscape rows for the same items, built by generateRowsLand, so the two lists can differ in
	 * row count and grouping.
	 */
	private ArrayList<FeedGridRow> m_RowListLand = new ArrayList<FeedGridRow>();
	/**
	 * Rows staged by addPendingData and merged only when updateUIWithPendingData runs; the list
	 * itself is the lock shared by those two methods.
	 */
	private ArrayList<FeedGridRow> m_PendingRows = new ArrayList<FeedGridRow>();
	private ArrayList<FeedGridRow> m_PendingRowsLand = new ArrayList<FeedGridRow>();
	/**
	 * Posts list changes to the main thread so the list view never sees the row lists change while
	 * it is laying out.
	 */
	protected Handler m_Handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Always the same instance as m_RowList or m_RowListLand, never a copy; remove and
	 * partialRelayout test identity with == to know which orientation they work on.
	 */
	private ArrayList<FeedGridRow> m_ActiveRows;

	private int m_nFirstVisibleItem = 0;
	private int m_nLastVisibleItem = 0;
	/**
	 * Returned by getNewSelection; no method shown here assigns it.
	 */
	private int m_nNewSelection = -1;
	
	/**
	 * Row limit applied by setData and ensureCapacity; Integer.MAX_VALUE, which is
	 * CAPACITY_UNDEFINED, means no limit.
	 */
	private int m_nCapacity = Integer.MAX_VALUE;
	private static final int CAPACITY_UNDEFINED = Integer.MAX_VALUE;
	/**
	 * Set when data is handed over, before the posted runnable fills the lists, so isNoData can
	 * answer before the list view is updated.
	 */
	private int m_nRowCount = 0;
	
	/**
	 * Read by onMovedToScrapHeap: only while idle are still-valid tiles kept inside a scrapped
	 * row.
	 */
	private int m_nScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Replaced by getView with whichever container last showed the header or footer, so
	 * getHeaderContainer returns the one currently on screen.
	 */
	private FrameLayout m_StickyHeaderContainer;
	private FrameLayout m_StickyFooterContainer;
	private View m_HeaderView;
	private View m_FooterView;
	
	/**
	 * Handed to overlay caption tiles whose data carries meta flag 16 in createGridView.
	 */
	private IVideoPreviewPlayer m_Player;
	
	private GridCellInfo m_ValidCellInfo = new GridCellInfo(); /* cells up to this position can be reused as they are */
	
	/**
	 * Source of standard feed views by view type and column span, and owner of the recycle bin
	 * that scrapped tiles go back to.
	 */
	private StandardFeedViewMap m_StandardFeedViewMap = new StandardFeedViewMap();
	private onRemoveFeedListener m_OnRemoveFeedListener;
	
	public FeedGridAdapter(Context context)
	{
		m_Context = context;
		// Picks the starting row list from the current orientation; changeOrientation switches it
		// later.
		FeedGridLayoutHelper.init(m_Context);
		
		m_StickyHeaderContainer = new FrameLayout(m_Context);
		m_StickyFooterContainer = new FrameLayout(m_Context);

		// The footer container starts hidden, and getView keeps each footer container invisible.
		m_StickyFooterContainer.setVisibility(View.INVISIBLE);
		
		final int nowOrientation = m_Context.getResources().getConfiguration().orientation;
		if(nowOrientation==Configuration.ORIENTATION_PORTRAIT)
		{
			m_ActiveRows = m_RowList;
		}
		else
		{
			m_ActiveRows = m_RowListLand;
		}
	}

	/**
	 * Set player
	 * @param player
	 */
	public void setPlayer(IVideoPreviewPlayer player) {
		m_Player = player;
	}
	
	public final int getHeaderCount()
	{
		// A header or footer counts as one adapter position only once the posted addStickyHeader
		// or addStickyFooter runnable has set the view.
		return null != m_HeaderView ? 1 : 0;
	}
	
	public final int getFooterCount()
	{
		return null != m_FooterView ? 1 : 0;
	}
	
	@Override
	public final int getCount() 
	{
		int nCount = 0;
		final int nHeaderCount = getHeaderCount();
		final int nFooterCount = getFooterCount();

		if(null != m_ActiveRows)
		{
			// Example: a header, 5 rows and a footer give 7 positions, with the header at 0, rows
			// at 1 to 5 and the footer at 6.
			nCount = nHeaderCount + m_ActiveRows.size() + nFooterCount;
		}
		else
		{
			Logger.d(LOG_TAG, "getCount: row is null");
			nCount = nHeaderCount + nFooterCount;
		}
		return nCount;
	}

	@Override
	public final int getViewTypeCount() 
	{
		// Types 0 and 1 come from FeedGridRow.getColumnType, 2 is the header and 3 the footer,
		// matching getItemViewType.
		return 4; /* two row column types, header, footer */
	}

	@Override
	public boolean isEnabled (int position)
	{
		// No position is selectable by the list itself; clicks reach each tile through the
		// listeners bound in getView.
		return false;
	}
	
	@Override
	public final int getItemViewType(int nPosition) 
	{
		// -1 stays when the position is out of range or has no row; it is
		// AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle that view.
		int nRet = -1;
		final int nHeaderCount = getHeaderCount();
		final int nFooterCount = getFooterCount();
		if(nPosition >= nHeaderCount + m_ActiveRows.size() + nFooterCount)
		{
			Logger.i(LOG_TAG, "getItemViewType() - Position: %d exceeds the RowList size: %d", nPosition, m_ActiveRows.size());
		}
		else 
		{
			if(0 == nPosition && 0 < nHeaderCount)
			{
				nRet = 2; /* header */
			}
			else if(0 < nFooterCount && nPosition == m_ActiveRows.size() + nHeaderCount + nFooterCount - 1)
			{
				nRet = 3; /* footer */
			}
			else
			{
				// Row positions are shifted by the header count, so position 1 maps to row 0 when
				// a header is shown.
				FeedGridRow row = m_ActiveRows.get(nPosition - nHeaderCount);
				if(null == row)
				{
					Logger.i(LOG_TAG ,"getItemViewType() - RowList has not for position: %d", nPosition);
				}
				else 
				{
					nRet = row.getColumnType();
				}
			}
				
		}
		
		return nRet;
	}

	@Override
	public final Object getItem(int nPosition)
	{
		Object nRet = null;
				
		if(0 == nPosition && 0 < getHeaderCount())
		{
			nRet = m_StickyHeaderContainer;
		}
		else if(nPosition == (m_ActiveRows.size() + getHeaderCount()) && 0 < getFooterCount())
		{
			nRet = m_StickyFooterContainer;
		}
		else if(-1< nPosition && nPosition < m_ActiveRows.size() + getHeaderCount())
		{
			nRet = m_ActiveRows.get(nPosition - getHeaderCount());
		}
		else
		{
			Logger.w(LOG_TAG, "[getItem] position: %d is null, size: %d, header: %d", nPosition, m_ActiveRows.size(), getHeaderCount()) ;
		}
			
		return nRet;
	}
	
	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int nPosition, View convertView, ViewGroup parent)
	{
		int nHeaderCount = getHeaderCount();
		int nFooterCount = getFooterCount();
		View row = null;
		if(nPosition >= nHeaderCount + m_ActiveRows.size() + nFooterCount)
		{
			Logger.i(LOG_TAG ,"Position: %d exceeds the m_ActiveRows size: %d", nPosition, m_ActiveRows.size());
		}
		else if(0 < nHeaderCount && nPosition == 0)
		{
			View header = null;
			
			if (null == convertView)
			{
				FrameLayout container = new FrameLayout(m_Context);
				// A new container copies the layout params of the previous header container,
				// falling back to full width and wrapped height when it has none.
				AbsListView.LayoutParams absLp = (AbsListView.LayoutParams)m_StickyHeaderContainer.getLayoutParams();
				if(null != absLp)
				{
					container.setLayoutParams(absLp);
				}
				else    
				{
					Logger.d(LOG_TAG, "no header LayoutParams");
					container.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				convertView = container;
			}
			
			// A view can only have one parent, so the header is first taken out of any container
			// it still sits in before it is added to this one.
			if(m_HeaderView.getParent() != null)
			{
				((ViewGroup)m_HeaderView.getParent()).removeAllViews();
			}
			header = m_HeaderView;			
			((ViewGroup) convertView).addView(header);
			
			convertView.forceLayout();
			// Remembered so getHeaderContainer hands out the container that now holds the header.
			m_StickyHeaderContainer = (FrameLayout)convertView;
						
			row = convertView;
		}
		else if(0 < nFooterCount && nPosition == m_ActiveRows.size() + nHeaderCount + nFooterCount - 1)
		{
			View footer = null;
			
			if (null == convertView)
			{
				FrameLayout container = new FrameLayout(m_Context);
				AbsListView.LayoutParams absLp = (AbsListView.LayoutParams)m_StickyFooterContainer.getLayoutParams();
				if(null != absLp)
				{
					container.setLayoutParams(absLp);
				}
				else    
				{
					Logger.d(LOG_TAG, "no fooetr LayoutParams");
					container.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				convertView = container;
			}
			
			// Same detaching as for the header; the footer container is then kept invisible
			// whatever is reused.
			if(m_FooterView.getParent() != null)
			{
				((ViewGroup)m_FooterView.getParent()).removeAllViews();
			}
			convertView.setVisibility(View.INVISIBLE);
			footer = m_FooterView;			
			((ViewGroup) convertView).addView(footer);

			m_StickyFooterContainer = (FrameLayout)convertView;
						
			row = convertView;
		}
		else
		{
			FeedGridRow rowList = m_ActiveRows.get(nPosition - nHeaderCount);
		
			if (null == rowList)
			{
				return null;
			}

			// One slot per column of the row; slots stay null where an item is missing or
			// createGridView returns null.
			View [] tiles = new View[rowList.getColumnCount()]; /* for row */
			{
				for (int index = 0; index < rowList.getItemCount(); ++index)
				{
					FeedData data = rowList.getItemAt(index);
					View tile = null;
					if (null != data)
					{
						// Stores the adapter position (header included) on the item, the same
						// numbering onScroll uses for the visible range.
						data.putIntExtra("key_position", nPosition);
						tile = createGridView(rowList, data, tiles);
						if(null == tile)
						{
							Logger.i(LOG_TAG, "createGridView() fail - position: %d, data: %s", nPosition, data);
						}
						else
						{
							tiles[index] = tile;
							/* bind listener */
							{
								// The click, context menu and long click listeners all read the
								// FeedData back from the tile's FEED_DATA_KEY tag that
								// createGridView sets.
								setOnClickListner(tile);
								setOnCreateContextMenuListener(tile);
								setOnLongClickListener(tile);
							} /* bind listener */
						}
					}
					
				}
			}

			/* setup viewholder */
			{
				ViewHolder holder = null;

				// A reused holder is dropped when its containers don't suit the row: a two-item
				// row needs only the two-tile container, a one-item row only the single-tile one.
				if (null == convertView || null == convertView.getTag())
				{
					holder = new ViewHolder();
				}
				else 
				{
					holder = (ViewHolder)convertView.getTag();
					boolean bHasOne = holder.hasOneColumnContainer();
					boolean bHasTwo = holder.hasTwoColumnContainer();

					if(
					   (rowList.getItemCount() == 2 && (!bHasOne || bHasTwo)) ||
					   (rowList.getItemCount() == 1 && (bHasOne || !bHasTwo))
					  )
					{
						holder = new ViewHolder();
					}
				}
				
				int nStartIndex = 0;
				// A row with column count 2 holds two half-width tiles in the container with the
				// centre spacer; a row with column count 1 uses the other container.
				if (rowList.getColumnCount() == 2) /* full container */
				{
					row = holder.getOneColumnContainer(m_Context);
					
					//check reuse is vaild
					int nCount = holder.getChildCount();
					// Reuse applies only to rows up to m_ValidCellInfo.m_nRow. Example: valid row
					// 4, this row 3, one tile left in the holder: nStartIndex becomes 1, the kept
					// left tile stays and only the right tile is added.
					if(1 == nCount && nPosition - nHeaderCount <= m_ValidCellInfo.m_nRow)
					{
						nStartIndex = 1;
					}
					// When both tiles survived in a valid row, the container is shown as it is and
					// the new tiles are not added.
					if(2 <= nCount && nPosition - nHeaderCount <= m_ValidCellInfo.m_nRow)
					{
						Logger.d(LOG_TAG, "(%d) reuse addTiles_OneColumn %d" , nPosition - nHeaderCount, nCount);
					}
					else
					{
						nStartIndex = holder.addTiles_OneColumn(nStartIndex, tiles);
					}
				}
				else
				{
					row = holder.getTwoColumnContainer(m_Context);

					// A single-tile container is filled when it is empty or when its row lies past
					// the last valid row; otherwise its old tile is reused.
					if ( (0 == holder.getChildCount()||((nPosition -nHeaderCount) > m_ValidCellInfo.m_nRow )) )
					{
						holder.addTiles_TwoColumn(tiles);
					}
					else
					{
						Logger.d(LOG_TAG, "(%d) reuse addTiles_TwoColumn %d" , nPosition - nHeaderCount, holder.getChildCount());
					}
				}
				// The row index lets onMovedToScrapHeap compare this container with
				// m_ValidCellInfo later.
				holder.setRowIndex(nPosition - nHeaderCount);
				row.setTag(holder);
				
				// Images load from the start index addTiles_OneColumn returned, so a reused left
				// tile is not loaded again.
				loadViewImage(m_Context, nStartIndex, tiles);
			} /* setup viewholder */
		}
		
		return row;
	}

	public void setData(ArrayList<FeedData> dataList)
	{
		Logger.i(LOG_TAG, "setData() - dataList %d", null == dataList ? 0 : dataList.size());
		// The copies are consumed by generateRows and generateRowsLand, which remove items as they
		// place them, so the caller's list is left as it was.
		ArrayList<FeedData> tmpList = new ArrayList<FeedData>(dataList);
		ArrayList<FeedData> tmpListLand = new ArrayList<FeedData>(dataList);

		// A full rebuild lays out from the top and uses no first-row hint from the old rows.
		final ArrayList<FeedGridRow> rows = generateRows(tmpList, true, false);
		final ArrayList<FeedGridRow> rowsLand = generateRowsLand(tmpListLand);

		m_nRowCount = rows.size();
		// A full replace leaves no cell valid, so getView rebuilds every row instead of reusing
		// tiles.
		m_ValidCellInfo.m_nRow = -1; 
		m_ValidCellInfo.m_nCol = -1;
	
		m_Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Pending rows are dropped as well, since they were built against the data being
				// replaced.
				m_RowList.clear();
				m_RowListLand.clear();
				m_PendingRows.clear();
				m_PendingRowsLand.clear();
				if (CAPACITY_UNDEFINED==m_nCapacity)
				{
					m_RowList.addAll(rows);
					m_RowListLand.addAll(rowsLand);
				}
				else
				{
					// Both lists are cut to the first m_nCapacity rows; with capacity 10 and 14
					// new rows, rows 10 to 13 are not kept.
					if (!rows.isEmpty())
						m_RowList.addAll(rows.subList(0, Math.min(rows.size(), m_nCapacity)));
					if (!rowsLand.isEmpty())
						m_RowListLand.addAll(rowsLand.subList(0, Math.min(rowsLand.size(), m_nCapacity)));

				}
				reorderRowDataIfNeed();
				// Subclasses get each item's new portrait and landscape row through
				// updateExpectedRow once the lists are final.
				updateExpectedRow( calExpectedRow() );
				notifyDataSetChanged();
				Logger.i(LOG_TAG, "setData() - rows:(%d %d), total:(%d %d)", rows.size(), rowsLand.size(), m_RowList.size(), m_RowListLand.size());
			}
		});
	}

	public void addData(ArrayList<FeedData> dataList)
	{
		if (null == dataList || 0 == dataList.size())
		{
			Logger.i(LOG_TAG, "addData() - dataList %d", null == dataList ? 0 : dataList.size());
			return;
		}
		
		ArrayList<FeedData> tmpList = new ArrayList<FeedData>(dataList);
		ArrayList<FeedData> tmpListLand = new ArrayList<FeedData>(dataList);

		// Landscape is not prepended to: the new items are followed by every item already in
		// landscape rows and the whole landscape list is rebuilt.
		ArrayList<FeedData> oriListLand = new ArrayList<FeedData>();
		for (FeedGridRow rowLand : m_RowListLand)
		{
			for (FeedData dataLand : rowLand.m_Items)
				oriListLand.add(dataLand);
		}
		tmpListLand.addAll(oriListLand);

		// The new portrait rows are laid out with a hint taken from the first two existing
		// portrait rows, because they are placed in front of them.
		final ArrayList<FeedGridRow> rows = generateRows(tmpList, true,  true);
		final ArrayList<FeedGridRow> rowsLand = generateRowsLand(tmpListLand);


		// Counted before the runnable runs, from the active list plus the new portrait rows.
		m_nRowCount = m_ActiveRows.size() + rows.size();
		m_ValidCellInfo.m_nRow =-1; 
		m_ValidCellInfo.m_nCol = -1;
		
		m_Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// New portrait rows go in front of the existing ones; the landscape list is
				// replaced by the rebuilt one.
				m_RowList.addAll(0, rows);
				m_RowListLand.clear();
				m_RowListLand.addAll(rowsLand);

				reorderRowDataIfNeed();
				// ensureCapacity already calls notifyDataSetChanged when it trims, so the list is
				// notified only once.
				boolean bNotified = ensureCapacity();
				if (!bNotified)
					notifyDataSetChanged();

				Logger.i(LOG_TAG, "addData() - rows:(%d %d), total:(%d %d)", rows.size(), rowsLand.size(), m_RowList.size(), m_RowListLand.size());
				updateExpectedRow( calExpectedRow() );
			}
		});
	}

	public void addPendingData(ArrayList<FeedData> dataList)
	{
		if (null == dataList || 0 == dataList.size())
		{
			Logger.i(LOG_TAG,"[Notifications] addData() - dataList %d", null == dataList ? 0 : dataList.size());
			return;
		}


		ArrayList<FeedData> tmpList = new ArrayList<FeedData>(dataList);
		ArrayList<FeedData> tmpListLand = new ArrayList<FeedData>(dataList);

		// Rows are built right away on the calling thread and only staged; nothing reaches the
		// screen until updateUIWithPendingData.
		ArrayList<FeedGridRow> rows = generateRows(tmpList, true,  true);
		ArrayList<FeedGridRow> rowsLand = generateRowsLand(tmpListLand);


		synchronized(m_PendingRows)
		{
			// Each batch goes before earlier pending batches, so the newest batch ends up at the
			// top.
			m_PendingRows.addAll(0, rows);
			m_PendingRowsLand.addAll(0, rowsLand);

			Logger.i(LOG_TAG, " [Notifications] addPendingData() - rows:%d, total:%d", m_PendingRows.size(), m_ActiveRows.size());
		}
	}

	public void updateUIWithPendingData()
	{
		m_Handler.post(new Runnable()
		{
			@Override
			public void run() {

				// Locks the same list as addPendingData so a batch can't be staged halfway through
				// the merge.
				synchronized(m_PendingRows) {
					if (m_PendingRows == null || m_PendingRows.size() == 0) {
						return;
					}
					Logger.i(LOG_TAG," [Notifications] updateUI, %d rows", m_PendingRows.size());
					// Pending rows go in front of the shown rows, then are cleared so the next
					// merge does not add them twice.
					m_RowList.addAll(0, m_PendingRows);
					m_RowListLand.addAll(0, m_PendingRowsLand);
					reorderRowDataIfNeed();
					boolean bNotified = ensureCapacity();
					if (!bNotified) {
						notifyDataSetChanged();
					}
					m_PendingRows.clear();
					m_PendingRowsLand.clear();
				}
			}
		});
	}

	public void addLoadMoreData(ArrayList<FeedData> dataList)
	{
		if (null == dataList || 0 == dataList.size())
		{
			Logger.i(LOG_TAG, "addData() - dataList %d", null == dataList ? 0 : dataList.size());
			return;
		}

		// If the last landscape row is not full, the last new item is held back and put into that
		// row on the main thread. Its landscape layout is then built without it, while the
		// portrait layout keeps every new item.
		final FeedGridRow incompleteRow = findIncompleteRow(m_RowListLand, false);
		FeedData beAbsentFeedData = null;

		ArrayList<FeedData> tmpList = new ArrayList<FeedData>(dataList);
		ArrayList<FeedData> tmpListLand = new ArrayList<FeedData>(dataList);
		if (incompleteRow != null)
		{
			// The last new item is the one held back; handleIncompleteRow on the main thread
			// decides whether it really goes into the short row.
			beAbsentFeedData = tmpListLand.remove(tmpListLand.size() - 1);
		}

		// Appended rows are laid out from the bottom with a hint from the last two existing
		// portrait rows.
		final ArrayList<FeedGridRow> rows = generateRows(tmpList, false, true);
		final ArrayList<FeedGridRow> rowsLand = generateRowsLand(tmpListLand);

		final FeedData fd = beAbsentFeedData;

		m_nRowCount = m_ActiveRows.size() + rows.size();
		// Rows already on screen stay valid, so their tiles can be reused when the new rows are
		// appended.
		m_ValidCellInfo.m_nRow = m_ActiveRows.size() - 1;
		m_ValidCellInfo.m_nCol = 0;

		m_Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Fills the short last landscape row before the new rows are appended, so the
				// held-back item comes right after the old items.
				handleIncompleteRow(incompleteRow, fd);
				m_RowList.addAll(rows);
				m_RowListLand.addAll(rowsLand);
				reorderRowDataIfNeed();
				updateExpectedRow( calExpectedRow() );
				notifyDataSetChanged();
				Logger.i(LOG_TAG, "addLoadMoreData() - rows:%d, total:%d", rows.size(), m_RowList.size());
			}
		});
	}

	/**
	 * Only one end row is checked: the first when scanFromHead is true, the last otherwise. It is
	 * returned only when it has fewer items than columns.
	 */
	private FeedGridRow findIncompleteRow(ArrayList<FeedGridRow> rowList, boolean scanFromHead)
	{

		if (null == rowList || rowList.isEmpty())
			return null;

		final int rowIndex = scanFromHead ? 0 : rowList.size() - 1;
		final FeedGridRow incompleteRow = rowList.get(rowIndex);
		FeedGridRow incompleteRowInstance = null;
		if (!incompleteRow.isFull())
		{
			Logger.i(LOG_TAG, "[findIncompleteRow] row index: %d, %s", rowIndex, incompleteRow.toString());
			incompleteRowInstance = incompleteRow;
		}
		return incompleteRowInstance;
	}

	private boolean handleIncompleteRow(FeedGridRow incompleteRow, FeedData beAbsentFeedData)
	{
		boolean added = false;
		// The row is checked again on the main thread, and the item is added only when the row
		// still has room.
		if (null != incompleteRow && null != beAbsentFeedData && !incompleteRow.isFull())
		{
			incompleteRow.addItem(beAbsentFeedData);
			added = true;
		}
		return added;
	}
	
	public final void addStickyHeader(final View view)
	{
		// Passing the view already set, or null, posts nothing.
		if(null != view && m_HeaderView != view)
		{
			m_Handler.post(new Runnable()
			{					
				@Override
				public void run() 
				{
					m_HeaderView = view;
					notifyDataSetChanged();
				}
			});
		}
	}
	
	public final void addStickyFooter(final View view)
	{
		if(null != view && m_FooterView != view)
		{
			m_Handler.post(new Runnable()
			{					
				@Override
				public void run() 
				{
					m_FooterView = view;
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Hint passed to FeedGridLayoutHelper.getFeedGridRow for the first row of a new layout.
	 * Example: scanning from the tail, two last rows of column type 0 give 1, two of type 1 give
	 * 2, and a mixed pair or fewer than two rows give -1.
	 */
	private int recommendFirstRowCount(ArrayList<FeedGridRow> sourceList, boolean scanFromHead)
	{
		int recommendRowCount = -1;
		int size = sourceList.size();
		if (size >=2)
		{
			final int firstRowIndex = scanFromHead ? 0 : size - 1;
			final int secondRowIndex = scanFromHead ? 1 : size - 2;

			final int firstRowColumn = sourceList.get(firstRowIndex).getColumnType();
			final int secondRowColumn = sourceList.get(secondRowIndex).getColumnType();
			if (firstRowColumn == 0 && secondRowColumn == 0)
				recommendRowCount = 1;
			else if(firstRowColumn == 1 && secondRowColumn == 1)
				recommendRowCount = 2;
			Logger.i(LOG_TAG, "[recommendFirstRowCount] scan from head: %b, 1st: %d, 2nd: %d", scanFromHead, firstRowColumn, secondRowColumn);
		}

		Logger.i(LOG_TAG, "[recommendFirstRowCount] recommendRowCount: %d", recommendRowCount);
		return recommendRowCount;
	}

	/**
	 * Consumes dataList and returns rows in order. Each round samples up to the page size of
	 * items, asks the layout helper for row shapes, fills them, and puts the unused items back at
	 * the front for the next round.
	 */
	private ArrayList<FeedGridRow> generateRows(ArrayList<FeedData> dataList, boolean bFromTop, boolean useRecommendingRowCount)
	{
		ArrayList<FeedGridRow> returnRow = null;
		
		if (null == dataList || dataList.isEmpty())
		{
			Logger.i(LOG_TAG, "generateRows() - dataList is empty");
			return new ArrayList<FeedGridRow>();
		}

		returnRow = new ArrayList<FeedGridRow>();

		ArrayList<FeedData> pendingList = new ArrayList<FeedData>();
		ArrayList<FeedData> candidateList = new ArrayList<FeedData>();
		int recommendFirstRowCount = -1;
		// The hint is computed from the portrait list only, and only when the caller asks for it.
		if (useRecommendingRowCount)
			recommendFirstRowCount = recommendFirstRowCount(m_RowList, bFromTop);
		int rowIndex = 0;
		// The loop ends when every item is placed, or when the layout helper returns null, which
		// leaves the rest of the items out.
		while (!dataList.isEmpty())
		{
			int nBoundary = dataList.size();
			int nMaxSampleSize = FeedGridLayoutHelper.getMaxFeedItemPerPage();
			bond:
			{
				for(int i = 0; i < nBoundary && candidateList.size() < nMaxSampleSize; ++i)
				{
					FeedData candidate = dataList.remove(0);
					// Items whose expected portrait row from getExpectRow lies beyond the current
					// row wait in pendingList; with the default {0, 0} every item is a candidate.
					if(getExpectRow(candidate)[0] <= rowIndex)
					{
						candidateList.add(candidate);
					}
					else
					{
						pendingList.add(candidate);
					}
				}
				// When too few items are ready to fill a page, the waiting items are added back,
				// so an item is not held back when there is room.
				if(candidateList.size() < nMaxSampleSize && !pendingList.isEmpty())
				{
					candidateList.addAll(pendingList);
					pendingList.clear();
				}
			}
			bond:
			{
				FeedGridRow feedGridRow[] = FeedGridLayoutHelper.getFeedGridRow(candidateList, bFromTop, recommendFirstRowCount);
				// The hint is used only for the first set of rows of this call.
				if (recommendFirstRowCount != -1)
					recommendFirstRowCount = -1;

				if (null == feedGridRow)
				{
					Logger.i(LOG_TAG, "generateRows() - feedGridRow is null");
					break;
				}

				// Only the first round lays out from the top; later rounds continue below it.
				bFromTop = false;

				/* for reorder of row data*/
				final boolean bIsSpecialViewType;
				final int SPECIAL_VIEW_TYPE_PREMAIN = 110;
				final int SPECIAL_VIEW_TYPE_REWARD = 1985;
				ArrayList<FeedData> feedList = new ArrayList<FeedData>();
				int i=0;
				
				/* remove feed first, and then sort by char count */
				{
					boolean bForceLeftAlign = false;
					// Takes candidates in order, one per column slot, and notes whether any has
					// the PREMAIN or REWARD view type.
					for(i = 0; i < feedGridRow.length; i++)
					{
						FeedGridRow row = feedGridRow[i];
						for(int k = 0; k < row.getColumnCount() && !candidateList.isEmpty(); k++)
						{
							FeedData feedData = candidateList.remove(0);

							feedList.add(feedData);

							if (null != feedData && (feedData.getViewType(1, 1) == SPECIAL_VIEW_TYPE_PREMAIN || feedData.getViewType(1, 1) == SPECIAL_VIEW_TYPE_REWARD))
								bForceLeftAlign = true;
						}

					}
					bIsSpecialViewType = bForceLeftAlign;
				}
				

				// print full char count first
				Logger.d(LOG_TAG, "[char count] before +");
				for (i = 0; i < feedList.size(); i++) {
					FeedData feed = feedList.get(i);
					if (null != feed)
					{
						CharSequence text = feed.getText("key-text-primary", null);
						Logger.d(LOG_TAG, "[char count] %s", text);
					}
				}
				Logger.d(LOG_TAG, "[char count] before -");

				// sort by char count unless a PREMAIN or REWARD view is in the rows
				if (!bIsSpecialViewType)
					Collections.sort(feedList, new Comparator<FeedData>() {
						// Sorts by primary text length, longest first; items with no text sort
						// after items with text.
						@Override
						public int compare(FeedData lhs, FeedData rhs) {
							int ret = -1;
							if (null != lhs && null != rhs) {
								CharSequence lhsChars = lhs.getText("key-text-primary", null);
								CharSequence rhsChars = rhs.getText("key-text-primary", null);
								String lhsStr = null != lhsChars ? lhsChars.toString() : null;
								String rhsStr = null != rhsChars ? rhsChars.toString() : null;
								if (null != lhsStr && null != rhsStr) {
									ret = rhsStr.length() - lhsStr.length();
								}
								else if (null == lhsStr) {
									ret = null != rhsStr ? 1 : 0;
								}
							} else if (null != lhs) {
								CharSequence chars = lhs.getText("key-text-primary", null);
								String str = null != chars ? chars.toString() : null;
								if (TextUtils.isEmpty(str)) {
									ret = 0;
								}
							} else if (null != rhs) {
								CharSequence chars = rhs.getText("key-text-primary", null);
								String str = null != chars ? chars.toString() : null;
								ret = !TextUtils.isEmpty(str) ? 1 : 0;
							} else {
								ret = 0;
							}
							return ret;
						}
					});
				else {
					Logger.d(LOG_TAG, "[char count] rule not applied due to bundle view");
				}

				// push to row
				Logger.d(LOG_TAG, "[char count] after +");
				for(i = 0; i < feedGridRow.length; i++)
				{
					FeedGridRow row = feedGridRow[i];
					for(int k = 0; k < row.getColumnCount() && !feedList.isEmpty(); k++)
					{
						FeedData feedData;

						// One-item rows take from the head of the sorted list and two-item rows
						// from the tail. Example: lengths 40, 30, 10 and rows of 1 then 2 columns
						// give the full-width tile 40 and the half-width tiles 10 and 30. With a
						// special type the original order is kept.
						if (row.getColumnCount()==1 || bIsSpecialViewType)
							feedData = feedList.remove(0);
						else
							feedData = feedList.remove(feedList.size()-1);

						row.addItem(feedData);
						// The line count is worked out for the column span of the row the item
						// went into.
						appendLineCountInfo(feedData, row.getColSpanOfEachItem(), true);

						if (null != feedData) {
							CharSequence text = feedData.getText("key-text-primary", null);
							int len = 0;
							if (null != text)
								len = text.length();
							Logger.d(LOG_TAG, "[char count] after [w : %d / l : %d] %s ", row.getColumnCount() == 2 ? 1 : 2, len, text);
						}
					}
					returnRow.add(row);
					rowIndex ++;
				}
				Logger.d(LOG_TAG, "[char count] after -");
			}


			// Unplaced candidates go back first and waiting items in front of them, so the next
			// round samples the waiting items first.
			if (!candidateList.isEmpty())
			{
				dataList.addAll(0, candidateList);
			}
			if(!pendingList.isEmpty())
			{
				dataList.addAll(0, pendingList);
			}
			candidateList.clear();
			pendingList.clear();
		}
		Logger.i(LOG_TAG, "generateRows() - genrated rows:%d", returnRow.size());
		return returnRow;
	}

	private ArrayList<FeedGridRow> generateRowsLand(ArrayList<FeedData> dataList)
	{
		ArrayList<FeedGridRow> returnRow = null; 

		if (null == dataList || dataList.isEmpty())
		{
			Logger.i(LOG_TAG, "generateRowsLand() - dataList is empty");
			return new ArrayList<FeedGridRow>();
		}

		returnRow = new ArrayList<FeedGridRow>();

		ArrayList<FeedData> pendingList = new ArrayList<FeedData>();
		ArrayList<FeedData> candidateList = new ArrayList<FeedData>();
		int rowIndex = 0;
		while (!dataList.isEmpty())
		{
			int nBoundary = dataList.size();
			// Landscape samples one item fewer per round than portrait, and compares against the
			// landscape half of getExpectRow.
			int nMaxSampleSize = FeedGridLayoutHelper.getMaxFeedItemPerPage() - 1;
			bond:
			{
				for(int i = 0; i < nBoundary && candidateList.size() < nMaxSampleSize; ++i)
				{
					FeedData candidate = dataList.remove(0);
					if(getExpectRow(candidate)[1] <= rowIndex)
					{
						candidateList.add(candidate);
					}
					else
					{
						pendingList.add(candidate);
					}
				}
				if(candidateList.size() < nMaxSampleSize && !pendingList.isEmpty())
				{
					candidateList.addAll(pendingList);
					pendingList.clear();
				}
			}
			bond:
			{
				FeedGridRow feedGridRow[] = FeedGridLayoutHelper.getFeedGridRowLand(candidateList);

				if (null == feedGridRow)
				{
					Logger.i(LOG_TAG, "generateRowsLand() - feedGridRow is null");
					break;
				}
					
				// Landscape fills rows in sampled order, with no sorting by text length.
				for(int i = 0; i < feedGridRow.length; i++)
				{
					FeedGridRow row = feedGridRow[i];
					for(int k = 0; k < row.getColumnCount() && !candidateList.isEmpty(); k++)
					{
						FeedData feedData = candidateList.remove(0);
						row.addItem(feedData);
						appendLineCountInfo(feedData, row.getColSpanOfEachItem(), false);
					}
					returnRow.add(row);
					rowIndex ++;
				}
			}


			if (!candidateList.isEmpty())
			{
				dataList.addAll(0, candidateList);
			}
			if(!pendingList.isEmpty())
			{
				dataList.addAll(0, pendingList);
			}
			candidateList.clear();
			pendingList.clear();
		}
		Logger.i(LOG_TAG, "generateRowsLand() - genrated rows:%d", returnRow.size());
		return returnRow;
	}

	private void appendLineCountInfo(FeedData feedData, int nColSpan, boolean bCurrentOrientationPortrait)
	{
		if (null != feedData)
		{
			// A line count is computed only for the orientation the layout helper reports as
			// current; the other orientation's extra keeps its earlier value.
			boolean bCurrentlyPortrait = (FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT);
			if (bCurrentOrientationPortrait == bCurrentlyPortrait)
			{
				feedData.putIntExtra(bCurrentOrientationPortrait ? "key_line_count" : "key_line_count_Land", -1); /* clear cached line count first */
				final int nTitleLineCount = FeedGridLayoutHelper.getApproxLineCount(m_Context, feedData, nColSpan);
				// Stored under a separate key per orientation, so portrait and landscape counts
				// for the same item do not overwrite each other.
				feedData.putIntExtra(bCurrentOrientationPortrait ? "key_line_count" : "key_line_count_Land", nTitleLineCount);
			}
		}
	}
	
	public View createGridView(FeedGridRow row, FeedData feedData, View[] views)
	{
		IFeedView feedView = null;
		
		if (null == feedData)
		{
			return null;
		}
		
		/* full width = 2, half width = 1 */
		final int nColSpan = row.getColSpanOfEachItem();
		if (!feedData.usesCustomView())
		{
			// Overlay check: when the layout helper decides the item needs an overlay, view type
			// 2000 is used instead of the item's own type. FeedGridRow.getViewType uses the same
			// rule when deciding reorders.
			boolean useOverlay = FeedGridLayoutHelper.checkForNeedOverLay(m_Context, feedData, nColSpan);
			if (useOverlay)
				feedView = m_StandardFeedViewMap.getStandardFeedView(m_Context, 2000, nColSpan);
			else
				feedView = m_StandardFeedViewMap.getStandardFeedView(m_Context, feedData.getViewType(1, 1), nColSpan);

			if (null != feedView)
			{
				final FeedView fv = (FeedView)feedView;
				fv.setData(feedData);
				
				// The tag is how click handling, image loading and reloadFailedImages find the
				// item behind a tile.
				feedView.asView().setTag(FeedGridLayoutHelper.FEED_DATA_KEY, feedData);

				if (feedData.containsMetaFlag(16) && fv instanceof FeedGridViewImageCaptionOverlay) {
					((FeedGridViewImageCaptionOverlay)fv).setPlayer(m_Player);
				}

				// setData runs now and bind is posted to the worker. The -1 passed is the value
				// that isTaskObsolete and isHighPriorityTask in this class treat as never obsolete
				// and always high priority.
				FeedUiWorker.get().post(new Runnable()
				{
					@Override
					public void run()
					{
						fv.bind(feedData);
					}
				}, -1, true, "FeedView.bind");
			}
		}
		else
		{
			// A custom view gets the first tile's dimension height when that tile is a FeedView,
			// so the second item of a row can match it; otherwise WRAP_CONTENT.
			int nHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

			if(null == views[0])
			{
				nHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			else if((views[0] instanceof FeedView))
			{
				FeedView tileA = (FeedView)(views[0]);
				nHeight = tileA.getDimensionHeight();
			}
			Class<? extends IFeedView> cls = getCustomViewType(feedData, nColSpan, nHeight);
			
			// The class from getCustomViewType picks a recycled view, which getCustomView may
			// reuse. With the default hooks both return null, so custom items get no tile.
			IFeedView recycle = m_StandardFeedViewMap.getRecycler().getFromRecycleBin(cls);
				
			feedView = getCustomView(feedData, recycle, nColSpan,  nHeight);

			if (null != feedView)
			{
				feedView.asView().setTag(FeedGridLayoutHelper.FEED_DATA_KEY, feedData);
			}
			
		}
		return null != feedView? feedView.asView(): null;
	}
	
	/** Creates the View for given feed item.
	 * @param item					the feed item to be displayed
	 * @param recycleFeedView		recycled feed view of the type given by getCustomViewType(), or null
	 * @param nColSpan				spans of this view
	 * @param nRowSpan				height of the first view in the row, or WRAP_CONTENT
	 * @return View					the view to be displayed in grid view.
	 */
	protected IFeedView getCustomView(FeedData item, IFeedView recycleFeedView, int nColSpan, int nRowSpan)
	{
		return null;
	}
	
	/** Returns the view type of current data item, used to look up a recycled feed view.
	 *  
	 * @param data					the feed item
	 * @param spanX					spans of this view
	 * @param spanY					height of the first view in the row, or WRAP_CONTENT
	 * @return
	 */
	protected Class<? extends IFeedView> getCustomViewType(FeedData data, int spanX ,int spanY)
	{
		return null;
	}
	
	public void remove(int index)
	{
		
	}
	
	FeedGridRow getRow(int row)
	{
		// Out-of-range indexes return null instead of throwing.
		return (row>=0 && row < m_ActiveRows.size()) ? m_ActiveRows.get(row) : null;
	}
	
	public void removeFeed(FeedData data)
	{
		if(null==data)
			return;
		// A registered remove listener takes over the removal entirely; remove(data) runs only
		// when none is set.
		if(m_OnRemoveFeedListener!=null)
		{
			m_OnRemoveFeedListener.onRemove(data);
		}
		else
		{
			remove(data);
		}
		
	}
	/**
	 * Takes the item out of the active row list and re-lays out from its row downward, pulling the
	 * first item of the next row up into the gap where allowed. The other orientation's list is
	 * rebuilt by partialRelayout. It returns the removed cell, or null when the item is not found,
	 * and does not call notifyDataSetChanged itself.
	 */
	GridCellInfo remove(FeedData data)
	{
		// findRow compares items with equals, so the first equal item in the active list is the
		// one removed.
		GridCellInfo info = findRow(data);
		if(null != info)
		{
			Logger.d(LOG_TAG, " remove row: %d, col: %d", info.m_nRow, info.m_nCol);
			ArrayList<FeedData>dataList = new ArrayList<FeedData>();
			ArrayList<FeedGridRow> rows;
			
			FeedData alternativeFeed = null;
			final int SPECIAL_VIEW_TYPE_PREMAIN = 110;
			final int SPECIAL_VIEW_TYPE_REWARD = 1985;
			int nNextRow = info.m_nRow +1;

			if (nNextRow < m_ActiveRows.size())
			{
				FeedGridRow nextRow = m_ActiveRows.get(nNextRow);
				if (null != nextRow)
				{
					FeedData candidateData = nextRow.getItemAt(0);
					/* in portrait, PREMAIN and REWARD feeds are not pulled up from the next row */
					if (null != candidateData && ((m_ActiveRows == m_RowList && candidateData.getViewType(1, 1) != SPECIAL_VIEW_TYPE_PREMAIN && candidateData.getViewType(1, 1) != SPECIAL_VIEW_TYPE_REWARD) || m_ActiveRows == m_RowListLand))
						alternativeFeed = candidateData;
					Logger.d(LOG_TAG, "alternative FeeddData: %d", null == alternativeFeed? 0 : alternativeFeed.getId());
				}
			}
			
			FeedGridRow oldRow = m_ActiveRows.get(info.m_nRow);
			FeedGridRow newRow = null;
			// Not the last row: with a pulled-up item the row keeps its column count; without one,
			// a portrait two-item row becomes a one-item row; otherwise the row is dropped and its
			// remaining item is laid out again below.
			if(info.m_nRow != m_ActiveRows.size()-1)
			{
				if (null != alternativeFeed)
					newRow = new FeedGridRow(oldRow.getColumnCount());
				else if ((m_ActiveRows == m_RowList && oldRow.getColumnCount() == 2))
					newRow = new FeedGridRow(1); /* one column*/
			}
			else /* last row */
			{
				// Last portrait row: a two-column row becomes a one-column row holding the
				// remaining item; a one-column row simply disappears.
				if (m_ActiveRows == m_RowList)
				{
					if(oldRow.getColumnCount() != 1)
					{
						newRow = new FeedGridRow(oldRow.getColumnCount()-1);
					}
				}
				else if (m_ActiveRows == m_RowListLand && oldRow.getColumnCount() != 1)
				{
					// Last landscape row of two columns: it keeps its width when the right item
					// goes, or when the left item goes and a right item exists; a lone left item
					// removed leaves no row.
					if(info.m_nCol == 1)
					{
						newRow = new FeedGridRow(oldRow.getColumnCount());
					}
					else if(info.m_nCol == 0)
					{
						if (oldRow.getItemCount() == 2)
							newRow = new FeedGridRow(oldRow.getColumnCount());
					}
				}
			}

			if(null!=newRow)
			{
				int i =0;
				// Copies the items left of the removed column, then shifts the ones to its right
				// one column left. Example: [A, B] with A removed and C pulled up from the next
				// row gives [B, C].
				for(i=0; i<info.m_nCol; i++)
				{
					newRow.addItem(oldRow.getItemAt(i));
				}
							
				for(i=info.m_nCol; i<oldRow.getColumnCount()-1; i++)
				{				
					newRow.addItem(oldRow.getItemAt(i+1));
				}

				if (null != alternativeFeed) {
					appendLineCountInfo(alternativeFeed, newRow.getColSpanOfEachItem(), FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT);
					newRow.addItem(alternativeFeed);
				}

				for (i = 0; i < oldRow.getItemCount(); i++)
				{
					FeedData tmp = oldRow.getItemAt(i);
					Logger.d(LOG_TAG, "[remove] before col: %d, id: %d", i, tmp == null ? -1 : tmp.getId());
				}

				for (i = 0; i < newRow.getItemCount(); i++)
				{
					FeedData tmp = newRow.getItemAt(i);
					Logger.d(LOG_TAG, "[remove] after  col: %d, id: %d", i, tmp == null ? -1 : tmp.getId());
				}

				// A one-column row or a removed left item invalidates this whole row, so reuse
				// stops at the end of the previous row. Removing the right item keeps this row's
				// left tile valid.
				if (newRow.getColumnCount() == 1)
				{
					m_ValidCellInfo.m_nRow = info.m_nRow-1;

					if(m_ValidCellInfo.m_nRow>=0)
						m_ValidCellInfo.m_nCol = m_ActiveRows.get(m_ValidCellInfo.m_nRow).getColumnCount()-1;
					else
						m_ValidCellInfo.m_nCol = -1;
					
				}else if(info.m_nCol == 0)
				{
					m_ValidCellInfo.m_nRow = info.m_nRow-1;

					if(m_ValidCellInfo.m_nRow>=0)
						m_ValidCellInfo.m_nCol = m_ActiveRows.get(m_ValidCellInfo.m_nRow).getColumnCount()-1;
					else
						m_ValidCellInfo.m_nCol = -1;
					
				}else
				{
					m_ValidCellInfo.m_nRow = info.m_nRow;
					m_ValidCellInfo.m_nCol = 0;
				}
			}
			else{
				m_ValidCellInfo.m_nRow = -1;
				m_ValidCellInfo.m_nCol = -1;
				
			}


			// Gathers every item from the next row to the end, skipping the first item of the next
			// row when it was pulled up, so it is not placed twice.
			for(int i=nNextRow; i<m_ActiveRows.size(); i++)
			{
				FeedGridRow row = m_ActiveRows.get(i);
				if (i == nNextRow)
				{
					int nBaseCol = (null == alternativeFeed ? 0 : 1);
					for (int k = nBaseCol; k < row.getItemCount(); k++)
					{
						FeedData tmpData = row.getItemAt(k);
						if (null == tmpData)
							Logger.w(LOG_TAG, "no feed data at r: %d, c: %d", i, k);
						dataList.add(tmpData);
					}
				}
				else
				{
					for(int k=0; k<row.getItemCount(); k++)
					{
						FeedData tmpData = row.getItemAt(k);
						if (null == tmpData)
							Logger.w(LOG_TAG, "no feed data at r: %d, c: %d", i, k);
						dataList.add(tmpData);
					}
				}
			}
				
			// Cuts the active list back to the rows above the removed one before the new row and
			// the regenerated rows are appended.
			int nRowCount = m_ActiveRows.size() - info.m_nRow;
			
			for(int i=0;i<nRowCount; i++)
			{
				m_ActiveRows.remove(m_ActiveRows.size()-1);
			}
			
			if(null != newRow)
			{
				m_ActiveRows.add(m_ActiveRows.size(), newRow);			
			}
				
			
			if(!dataList.isEmpty())
			{
				if(m_ActiveRows == m_RowList)
				{
					// Portrait re-layout takes its hint from the tail of m_RowList, which now ends
					// with the rows kept above the removed item.
					rows = generateRows(dataList, false, true);
				}
				else
				{
					rows = generateRowsLand(dataList);	
				}
				
				m_ActiveRows.addAll(rows);
			}
			/* partial relayout */
			if (m_ActiveRows == m_RowList)
			{
				// The other orientation is rebuilt from the row that holds the removed item, since
				// its grouping differs.
				partialRelayout(data, m_RowListLand);
			}
			else
				partialRelayout(data, m_RowList);
		}


		// Counts the active list, which now holds the new rows.
		m_nRowCount = m_ActiveRows.size();
		return info;
	}

	/**
	 * Rebuilds rowList from the row holding data (matched by identity) to the end, leaving data
	 * out and keeping the rows above it unchanged.
	 */
	private void partialRelayout(FeedData data, ArrayList<FeedGridRow> rowList)
	{
		int nFoundIndex = -1;
		final int nCount = rowList.size();
		if(nCount > 0)
		{
			// The break leaves only the inner loop, so the last row containing data is the one
			// used.
			for (int i = 0; i < nCount; i++)
			{
				FeedGridRow rowForDim = rowList.get(i);
				for (FeedData fdd : rowForDim.m_Items)
				{
					if (fdd == data)
					{
						nFoundIndex = i;
						break;
					}
				}
			}

			if (nFoundIndex >= 0)
			{
				final List<FeedGridRow> remainList =  new ArrayList<FeedGridRow>();
				if (nFoundIndex > 0)
					remainList.addAll(rowList.subList(0, nFoundIndex));

				// The sublist is read completely into dataList before rowList is cleared, because
				// a sublist view is no longer usable once its list is cleared.
				final List<FeedGridRow> removeList = rowList.subList(nFoundIndex, nCount);
				final ArrayList<FeedData>dataList = new ArrayList<FeedData>(nCount - nFoundIndex);
				for (FeedGridRow rowForDim : removeList)
				{
					for (FeedData fdd : rowForDim.m_Items)
					{
						if (fdd != data)
							dataList.add(fdd);
					}
				}

				rowList.clear();
				rowList.addAll(remainList);

				// The layout starts from the top only when the item was in the first row; no
				// first-row hint is used either way.
				final boolean fromTop = (nFoundIndex == 0);
				if(rowList == m_RowList)
					m_RowList.addAll(generateRows(dataList, fromTop, false));
				else if(rowList == m_RowListLand)
					m_RowListLand.addAll(generateRowsLand(dataList));
			}
		}
	}
	private GridCellInfo findRow(FeedData data)
	{
		int nRow = 0;
		for(FeedGridRow row : m_ActiveRows)
		{
			final int nCount =  row.getColumnCount();
			// Scans column slots rather than items; getItemAt returns null for empty slots, and
			// those are skipped.
			for(int i=0;i<nCount; ++i)
			{
				FeedData tmpData = row.getItemAt(i);
				if(null == tmpData)
					continue;
				if(tmpData.equals(data))
				{
					GridCellInfo info = new GridCellInfo();
					info.m_nRow = nRow;
					info.m_nCol = i;
					return info;
				}
			}
			++nRow;
		}
		return null;
	}
	/**
	 * Decides which tiles inside a scrapped row container go back to the recycler. Tiles up to
	 * m_ValidCellInfo stay attached so getView can reuse them; everything past it is recycled.
	 */
	@Override
	public void onMovedToScrapHeap(View view)
	{
		if(view instanceof ViewGroup)
		{
			ViewGroup g = (ViewGroup) view;
			ViewHolder viewHolder = ((ViewHolder)view.getTag());
			int nInValidIndex = -1;
			
			if(null != viewHolder)
			{
				int nViewRow = m_ValidCellInfo.m_nRow;
				// Valid tiles are kept only while the list is idle; during touch scroll or fling,
				// nInValidIndex stays -1 and every child is recycled.
				if(m_nScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					int nRow = viewHolder.getRowIndex();
					if(nRow < nViewRow)
						return;
					else
					{
						if(nRow == nViewRow)
						{
							if(m_ValidCellInfo.m_nCol == viewHolder.getChildCount()-1)
								return;
							// Example: valid cell row 3, column 0, and a scrapped row 3 holding
							// two tiles: nInValidIndex is 1, and the loop starts at child 2, which
							// is the right tile because child 0 is the spacer.
							nInValidIndex =  m_ValidCellInfo.m_nCol+1;
						}
					}
				}
			}
			int nChildCount = g.getChildCount();
			for(int i = nInValidIndex +1; i<nChildCount; i++)
			{
				View childView = g.getChildAt(i);
				m_StandardFeedViewMap.getRecycler().addToRecycleBin(childView);
			}
			// The holder drops its own record of the recycled tiles from the same index; a
			// container without a holder is a header or footer container, and is emptied.
			if(null != viewHolder)
				viewHolder.onContainerRecycled(view, Math.max(0, nInValidIndex));
			else
			{
				Logger.d(LOG_TAG, "onMovedToScrapHeap, recyle header/footer container:%s", ((ViewGroup)view).getChildAt(0));
				((ViewGroup)view).removeAllViews();	
			}
		}
	}

	private FeedData getFeedDataFromView(View v)/*get the feeddata from the view tag*/
	{
		FeedData feedData = null;
		// Tiles carry their item under FEED_DATA_KEY; anything else in that tag yields null.
		Object vTag = v.getTag(FeedGridLayoutHelper.FEED_DATA_KEY);
		if(vTag instanceof FeedData)
			feedData = (FeedData)vTag;


		return feedData;
	}

	public interface onCreateContextMenuListener
	{
		public void onCreateContextMenu(ContextMenu menu, FeedData feedData, ContextMenu.ContextMenuInfo menuInfo);
	}

	protected onCreateContextMenuListener m_OnCreateContextMenuListener;

	public void setOnCreateContextMenuListener(onCreateContextMenuListener listener) {
		m_OnCreateContextMenuListener = listener;
	}

	private void setOnCreateContextMenuListener(View tile)
	{
		if (null != tile) {
			// The menu is passed on only when a listener is set at the moment the menu opens, so
			// one registered after getView still works.
			tile.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					FeedData feedData = getFeedDataFromView(v);

					if (null != feedData && null != m_OnCreateContextMenuListener)
						m_OnCreateContextMenuListener.onCreateContextMenu(menu, feedData, menuInfo);
				}
			});
		}
	}

	public interface onLongClickListener
	{
		public boolean onLongClick(FeedData feedData);
	}

	protected  onLongClickListener m_OnLongClickListener;
	public void setOnLongClickListener(onLongClickListener listener)
	{
		m_OnLongClickListener = listener;
	}
	private void setOnLongClickListener(View tile)
	{
		// Unlike the context menu, the long click is installed only if a listener was already set
		// when getView ran for this tile.
		if (null != tile && null != m_OnLongClickListener) {
			tile.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					FeedData feedData = getFeedDataFromView(v);
					if (null != feedData && null != m_OnLongClickListener)
						return m_OnLongClickListener.onLongClick(feedData);

					return false;
				}
			});
		}
	}
	private void setOnClickListner(View view)
	{
		if(null != view)
		{
			view.setOnClickListener(new View.OnClickListener() 
			{		
				@Override
				public void onClick(View v) 
				{						
					FeedData feedData = getFeedDataFromView(v);
					if(feedData != null)
					{
						onFeedViewClick(v, feedData);
					}
				}
			});
		}
	}
	
	interface onRemoveFeedListener
	{
		void onRemove(FeedData feedData);
	}
	void setOnRemoveListener(onRemoveFeedListener listener)
	{
		m_OnRemoveFeedListener = listener;
	}

	/**
	 * The touch-target tag is set by TouchPressedLayout on ACTION_DOWN, so a press on a promotion
	 * banner is routed to onPromotionBannerClick.
	 */
	private void onFeedViewClick(View v, FeedData feedData){  /* check whether the promotion banner or the feed view was clicked */
		if(null!=v){
			Object o = v.getTag(R.id.view_touch_target);
			if(o instanceof FeedViewPromotion){
				onPromotionBannerClick(v,feedData);
			}else
				onClick(v,feedData);
		}
	}

	public void onClick(View v, FeedData feedData)
	{
		if(null != v)
		{
			final Object vRawTagObj = v.getTag(R.id.view_touch_target);
			// A clickable link inside the touched span text takes the click, and no intent is
			// sent.
			if(vRawTagObj instanceof FeedSpanText && handleSpanText((FeedSpanText)vRawTagObj))
			{
				return; /* hyper link handled the click, don't send the intent */
			}	
													
			Context context = v.getContext();
			Intent intent = feedData.getClickIntent(null);
			Logger.d(LOG_TAG, "[onCellClicked] intent %s, %s", intent, v);								
			if(intent != null)
			{
				// An intent type extra of 1 sends the intent as a broadcast; any other value,
				// including the default 0, starts an activity.
				int nClickType = feedData.getIntExtra("clickActionIntentType", 0);
				if(1 == nClickType) /* broadcast */
				{
					context.sendBroadcast(intent);
				}
				else
				{					
					startActivitySafely(context, intent);					
				}
			}	
		}
	}
	public void onPromotionBannerClick(View v, FeedData feedData){  /* banner click on the FeedViewPromotion */
		Object o = v.getTag(R.id.view_touch_target);
		if(o instanceof FeedViewPromotion){
			Logger.d(LOG_TAG, "[onCellBannerClicked] promotion: %s", feedData.getCharSequenceExtra("extra_key_promote_title",""));
			((FeedViewPromotion) o).onBannerClick();
		}
	}
	
	private boolean startActivitySafely(Context context, Intent intent) 
	{
		Logger.d(LOG_TAG, "startActivitySafely: %s, %s", context, intent);
		if (context != null && null != intent) 
		{
			// FLAG_ACTIVITY_NEW_TASK lets the view's context start the activity even when it is
			// not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A missing activity, a permission failure or a null pointer during launch is logged
			// and reported as false.
			try 
			{
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				Logger.w(LOG_TAG, "[startActivitySafely] Activity not found: intent=%s", intent);
			} catch (SecurityException e) {
				Logger.w(LOG_TAG, "[startActivitySafely] Insufficient permissions to launch activity: intent=%s", intent);
			} catch (NullPointerException e) {
				Logger.w(LOG_TAG, "[startActivitySafely] NullPointerException when launch activity: intent=%s", intent);
			}
		}
		return false;
	}
	
	private boolean handleSpanText(FeedSpanText spanText)
	{
		boolean bConsumed = false;
		if(null != spanText)
		{
			ClickableSpan[] spans = spanText.getClickableLink();
			if (null != spans && spans.length != 0) 
			{
				Logger.i(LOG_TAG, "[handleSpanText] hyper link clicked");
				// Only the first clickable span is fired, even when more are present.
				spans[0].onClick(spanText);
				bConsumed = true;
			}
			else
			{
				Logger.i(LOG_TAG, "[handleSpanText] button clicked");
			}
		}
		return bConsumed;
	}
	
	public int getFirstVisibleItem() {
		return m_nFirstVisibleItem;
	}
	
	public int getLastVisibleItem() {
		return m_nLastVisibleItem;
	}
	
	@Override
	public void onScroll(AbsListView listView, int nFirstVisibleItem, int nVisibleItemCount, int nTotalItemCount) 
	{
		m_nFirstVisibleItem = nFirstVisibleItem;
		// Inclusive range in adapter positions, header included. Example: first 3 with 5 visible
		// gives 3 to 7.
		m_nLastVisibleItem = nFirstVisibleItem + nVisibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int nState) 
	{
		// Remembered for onMovedToScrapHeap. Starting to drag or fling closes an open context menu
		// when the adapter's context is an Activity.
		m_nScrollState = nState;
		if ((AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == nState || AbsListView.OnScrollListener.SCROLL_STATE_FLING == nState) && m_Context instanceof Activity) {
			Activity activity = (Activity) m_Context;
			activity.closeContextMenu();
		}
	}

	private static void loadViewImage(Context context, int startIndex, View... views)
	{
		// Tiles before startIndex are skipped because getView reused them with their images
		// already loaded.
		for (int i = startIndex; i < views.length; i++)
		{
			View view = views[i];
			if (null == view)
				continue;

			FeedData feedData = (FeedData) view.getTag(FeedGridLayoutHelper.FEED_DATA_KEY);
			if (null != feedData) {
				loadViewImage(context, view, feedData.getImageData());
			}

		}

	}

	private static final void loadViewImage(Context context, View view, List<FeedImageData> imageArray)
	{
		if (null == view || !(view instanceof FeedImageLoadTask.FeedImageHolder))
			return;

		FeedImageLoadTask.FeedImageHolder imageHolder = (FeedImageLoadTask.FeedImageHolder) view;
		// Holders that are not FeedView get the whole image list; a FeedView gets only the images
		// whose area it actually has.
		if (!(view instanceof FeedView))
		{
			FeedImageLoader.load(context, imageArray, imageHolder);
		}
		else
		{
			FeedView feedView = (FeedView) view;

			for (FeedImageData imageI : imageArray)
			{
				if (null == imageI)
				{
					Logger.w(LOG_TAG, "loadViewImage, imageData is null");
					continue;
				}
				
				if (!feedView.hasImageArea(imageI.getArea()))
					continue;

				FeedImageLoader.load(context, imageI, imageHolder);
			}
		}
	}
	
	public void setMaxCapacity(int nNewCapacity)
	{
		// Zero or negative values are ignored, so the limit can't be removed again through this
		// method.
		if(nNewCapacity > 0)
		{
			m_nCapacity = nNewCapacity;
			m_Handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					ensureCapacity();
				}
			});
		}
	}
	
	/**
	 * Trims both row lists to their first m_nCapacity rows when the active list is longer, and
	 * returns true only when it trimmed and notified the list.
	 */
	private boolean ensureCapacity()
	{
		boolean bChanged = false;
		
		int nSize = m_ActiveRows.size();
		
		// Only the active list's size is compared, but both orientations are trimmed, so they keep
		// the same limit.
		if(nSize > m_nCapacity)
		{
			/* wrap by ArrayList */
			final ArrayList<FeedGridRow> tmp  = new ArrayList<FeedGridRow>(m_nCapacity);
			final ArrayList<FeedGridRow> tmpLand  = new ArrayList<FeedGridRow>(m_nCapacity);
			// The head is kept, so rows prepended by addData and updateUIWithPendingData survive
			// and the oldest rows at the tail are dropped.
			tmp.addAll(m_RowList.subList(0, Math.min(m_RowList.size(), m_nCapacity)));
			tmpLand.addAll(m_RowListLand.subList(0, Math.min(m_RowListLand.size(), m_nCapacity)));
			
			m_RowList.clear();
			m_RowList.addAll(tmp);
			
			m_RowListLand.clear();
			m_RowListLand.addAll(tmpLand);
			
			notifyDataSetChanged();
			
			bChanged = true;
		}
		
		return bChanged;	
	}
	
	public boolean isNoData()
	{
		// Based on the count recorded when data was last handed over or removed, not on the lists'
		// current size.
		return m_nRowCount == 0;
	}
	
	public void changeOrientation(int nOrientation)
	{
	
		// Tiles laid out for one orientation are never reused in the other, so the valid cell is
		// cleared.
		m_ValidCellInfo.m_nRow = -1;
		m_ValidCellInfo.m_nCol = -1;

		if(nOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			m_ActiveRows = m_RowList;
		}
		else
		{
			m_ActiveRows = m_RowListLand;
		}
		notifyDataSetChanged();	
	}
	
	public int getNewSelection()
	{
		return m_nNewSelection;
	}
	
	void resetRemoveInfo()
	{
		m_ValidCellInfo.m_nRow = -1;
		m_ValidCellInfo.m_nCol = -1;
	}
	
	/**
	 * Returns {portrait row, landscape row} that an item should not be placed above; generateRows
	 * and generateRowsLand hold an item back until they reach that row. The default {0, 0} places
	 * every item at once.
	 */
	protected int[] getExpectRow(FeedData feedData) 
	{
		return s_DefaultRowPosition;
	}
	
	private final static int[] s_DefaultRowPosition = new int[] { 0, 0 };
	
	protected void updateExpectedRow(HashMap<FeedData, int[]> feedViewMap)
	{
		/* Override to provide relation table between instance of FeedData & Expected Row Position */
	}
	
	/**
	 * Maps each item to {portrait row index, landscape row index}. An item found only in landscape
	 * gets 0 for portrait, and items are keyed by FeedData equals and hashCode.
	 */
	private HashMap<FeedData, int[]> calExpectedRow()
	{
		final HashMap<FeedData, int[]> feedViewMap = new HashMap<FeedData, int[]>();
		for (int i = 0; i < m_RowList.size(); i++)
		{
			final FeedGridRow rowForDim = m_RowList.get(i);
			for (FeedData fdd : rowForDim.m_Items)
			{
				if (null != fdd)
					feedViewMap.put(fdd, new int[] {i, 0});
			}
		}

		for (int i = 0; i < m_RowListLand.size(); i++)
		{
			final FeedGridRow rowForDim = m_RowListLand.get(i);
			for (FeedData fdd : rowForDim.m_Items)
			{
				if (null != fdd)
				{
					int[] nPos = feedViewMap.get(fdd);
					// Items already mapped from the portrait pass only get their landscape index
					// written into the existing array.
					if (null == nPos || 2 > nPos.length)
						feedViewMap.put(fdd, new int[] {0, i});
					else
						nPos[1] = i;
				}
			}
		}

		return feedViewMap;
	}

	public FrameLayout getHeaderContainer() {
		return m_StickyHeaderContainer;
	}

	public FrameLayout getFooterContainer() {
		return m_StickyFooterContainer;
	}

	/**
	 * Swaps contents between adjacent rows of the same kind when FeedGridRow decides their tile
	 * styles would line up. Portrait handles both kinds of row; landscape handles only two-item
	 * rows.
	 */
	private void reorderRowDataIfNeed()
	{
		// for portrait
		if (null != m_RowList)
		{
			int count = m_RowList.size();
			// -100 keeps i == previous index + 1 false for the first row of each kind; the test is
			// true only for rows directly next to each other.
			int preOneColumnIndex = -100;
			int preTwoColumnIndex = -100;
			for (int i=0; i<count; i++)
			{
				FeedGridRow row = m_RowList.get(i);
				if (row.getColumnType() == 0)
				{
					if (i == preOneColumnIndex + 1)
					{
						// if the former row and the latter row are one-column
						FeedGridRow preRow = m_RowList.get(preOneColumnIndex);
						if (FeedGridRow.needToReorderContentForOneColumn(m_Context, preRow, row))
						{
							Logger.d(LOG_TAG, "[reorderRowDataIfNeed] reverse data on portrait mode    row index: %d", i );
							// Two adjacent two-item rows: the later row's two items change sides.
							row.reverseDataForOneColumn();
						}
					}
					preOneColumnIndex = i;
				}
				else if (1 == row.getColumnType())
				{
					if (i == preTwoColumnIndex + 1)
					{
						// if the former row and the latter row are two-column
						FeedGridRow preRow = m_RowList.get(preTwoColumnIndex);
						if (FeedGridRow.needToReorderContentForTwoColumn(m_Context, preRow, row))
						{
							Logger.d(LOG_TAG, "[reorderRowDataIfNeed] reverse data on portrait mode    row index: %d", i );
							// Two adjacent one-item rows: their single items are swapped between
							// the rows.
							row.reverseDataForTwoColumn(preRow);
						}
					}
					preTwoColumnIndex = i;
				}
			}
		}

		// for landscape
		if (null != m_RowListLand)  
		{
			int count = m_RowListLand.size();
			// Landscape checks each row against the one before it, so it starts at index 1.
			for (int i=1; i<count; i++) //start from 1
			{
				boolean needToReorder = false;
				FeedGridRow preRow = m_RowListLand.get(i-1);
				FeedGridRow row = m_RowListLand.get(i);
				if (preRow.getColumnType() == 0 && row.getColumnType() == 0)
					needToReorder = FeedGridRow.needToReorderContentForOneColumn(m_Context, preRow, row);

				if (needToReorder)
				{
					Logger.d(LOG_TAG, "[reorderRowDataIfNeed] reverser data on landscape mode   row index: %d", i );
					row.reverseDataForOneColumn();
				}
			}
		}

	}


	/**
	 * One grid row: a capped number of column slots, filled in order by addItem. Column type 0
	 * means two columns and type 1 means one column.
	 */
	public static class FeedGridRow
	{
		private final static String LOG_TAG = FeedGridRow.class.getSimpleName();
		private ArrayList<FeedData> m_Items = new ArrayList<FeedData>();
		private final int m_ColumnCount;
		private int m_ColumnType;
		
		public FeedGridRow(int maxCount)
		{
			// Capped at 2; a count of 2 gives column type 0 and anything else gives type 1.
			m_ColumnCount = Math.min(maxCount, 2);
			m_ColumnType = m_ColumnCount == 2 ? 0 : 1;		
		}
		public int getItemCount()
		{			
			return m_Items.size();		
		}
		
		public int getColumnCount()
		{			
			return m_ColumnCount;		
		}
		
		public boolean isFull()
		{
			return getItemCount() == getColumnCount();
		}
		
		public int getColSpanOfEachItem()
		{
			// Span in half-width units: 2 columns give span 1 each and 1 column gives span 2.
			return 2/m_ColumnCount;
		}
		
		public void addItem(FeedData entry)
		{
			// Items beyond the column count are ignored without any signal, so callers check
			// isFull when that matters.
			if (m_Items.size() < m_ColumnCount)
				m_Items.add(entry);
		}
		
		public int getColumnType()
		{
			return m_ColumnType;
		}

		public FeedData getItemAt(int index) {
			return (index >= 0 && index < m_Items.size()) ? m_Items.get(index) : null;
		}

		public FeedData remove(int index)
		{
			return (index>=0&&index<m_Items.size())?m_Items.remove(index):null;
		}

		public void reverseDataForTwoColumn(FeedGridRow preRow)
		{
			// Swaps this row's only item with the previous row's only item when each row holds
			// exactly one.
			if (null!=preRow && getItemCount() == 1 && preRow.getItemCount()==1)
			{
				FeedGridRow currentRow = this;
				FeedData remove = currentRow.remove(0);
				FeedData preRemove = preRow.remove(0);

				if (null != remove && null != preRemove)
				{
					Logger.d(LOG_TAG, "[reverseDataForTwoColumn] content: %s   content: %s   ", remove.getText("key-text-primary", null), preRemove.getText("key-text-primary", null));
					currentRow.addItem(preRemove);
					preRow.addItem(remove);
				}
			}
		}

		/**
		 * Replaces the item list with the same items in reverse order, so [A, B] becomes [B, A].
		 */
		public void reverseDataForOneColumn()
		{
			int  size = this.getItemCount();
			ArrayList<FeedData> newList = new ArrayList<FeedData>(size);

			// log data
			StringBuilder sb = new StringBuilder();
			for (int i=0; i<size; i++)
			{
				FeedData remove = this.m_Items.get(i);
				sb.append(String.format("content: %s   ", remove.getText("key-text-primary", null)));
			}
			Logger.d(LOG_TAG, "[reverseDataForOneColumn] %s", sb.toString());


			// do the reverse
			for (int i=size-1; i>=0; i--)
			{
				FeedData remove = this.m_Items.remove(i);
				newList.add(remove);
			}

			this.m_Items = newList;
		}

		/**
		 * Bit flags for parseAndGetRowTypeForOneColumn: each feed's flags take 16 bits, the first
		 * feed in the high half and the second in the low half.
		 */
		private final static int ROW_TYPE_OVERLAY = 0x100;
		private final static int ROW_TYPE_TEXT_ONLY = 0x1;
		private final static int ROW_TYPE_COLOR_BASE = 0x10;

		private static boolean isOverlayImage(int nViewType)
		{
			return nViewType == 2000 || nViewType == 110 || nViewType == 1985;
		}

		private static boolean isColorBase(int nViewType)
		{
			return !isOverlayImage(nViewType);
		}

		private static boolean isSmallImage(int nViewType)
		{
			return nViewType == 105 || nViewType == 109;
		}
		private static boolean isTextOnly(int nViewType)
		{
			return nViewType == 100 || nViewType == 107;
		}

		/**
		 * Same overlay rule as createGridView: an item drawn as an overlay is treated as type 2000
		 * rather than its own type.
		 */
		private static int getViewType(Context context, FeedData feedData, int colume)
		{
			boolean useOverlay = FeedGridLayoutHelper.checkForNeedOverLay(context, feedData, colume);

			return useOverlay ? 2000 : feedData.getViewType(1, 1);
		}

		private static int getViewTypeForTwoColumn(Context context, FeedGridRow row)
		{
			int nToReturn = -1;
			// -1 unless the row holds exactly one item.
			if (row.getItemCount() == 1)
			{
				final int nColumn = row.getColSpanOfEachItem();
				nToReturn = getViewType(context, row.getItemAt(0), nColumn);
			}

			return nToReturn;
		}

		/**
		 * True for two adjacent one-item rows when the earlier item is colour-based but not
		 * text-only and the later one is text-only or small-image. Rows of column type 0, or an
		 * overlay item in either row, give false.
		 */
		public static boolean needToReorderContentForTwoColumn(Context context, FeedGridRow preRow, FeedGridRow row)
		{
			if (null == preRow || null == row
					|| preRow.getColumnType() == 0 || row.getColumnType() == 0)
				return false;

			final int curFeedViewType = getViewTypeForTwoColumn(context, preRow);
			final int nextFeedViewType = getViewTypeForTwoColumn(context, row);
			if (isOverlayImage(curFeedViewType) || isOverlayImage(nextFeedViewType))
			{
				// don't reorder Overlay type feedView
				return false;
			}

			// The -1 that a row without exactly one item yields is neither overlay nor text-only,
			// so it counts as colour-based here.
			final boolean curIsColorBaseWithoutTextOnly = (isColorBase(curFeedViewType) && !isTextOnly(curFeedViewType));
			final boolean nextIsTextOnly = isTextOnly(nextFeedViewType);
			if (curIsColorBaseWithoutTextOnly && nextIsTextOnly)
			{
				Logger.d(LOG_TAG, "[needToReorderContentForTwoColumn] color base + text only.    feed type: %d, %d", curFeedViewType, nextFeedViewType);
				return true;
			}
			else
			{
				if ((isColorBase(curFeedViewType) && !isTextOnly(curFeedViewType)) && isSmallImage(nextFeedViewType))
				{
					Logger.d(LOG_TAG, "[needToReorderContentForTwoColumn] color base + small image.   feed type: %d, %d", curFeedViewType, nextFeedViewType);
					return true;
				}
			}

			return false;
		}

		/* encodes the types of both feeds of a full row in one value, or returns -1 */
		private static int parseAndGetRowTypeForOneColumn(Context context, FeedGridRow row)
		{
			// Example values: overlay then colour base gives 0x1000011; colour base then overlay
			// gives 0x110100; non-text colour base then text-only gives 0x100001; text-only then
			// non-text colour base gives 0x10010. Other pairs, or rows not holding two items, give
			// -1.
			int nRetRowTypeValue = -1;
			if (row.getItemCount() == 2)
			{
				int nColunm = row.getColSpanOfEachItem();
				int nViewTypeForFirstFeed = getViewType(context, row.getItemAt(0), nColunm);
				int nViewTypeForSecondFeed = getViewType(context, row.getItemAt(1), nColunm);

				/*Situation 1. overlay + color base*/
				boolean isOverlayForFirstFeedOfThisRow = isOverlayImage(nViewTypeForFirstFeed);
				boolean isColorBaseForSecondFeedOfThisRow = !isOverlayImage(nViewTypeForSecondFeed);
				if (isOverlayForFirstFeedOfThisRow && isColorBaseForSecondFeedOfThisRow)
				{
					// The overlay check comes first, so an overlay first item with any non-overlay
					// second item is encoded here, whatever its text style.
					nRetRowTypeValue = (ROW_TYPE_OVERLAY << 16) | ROW_TYPE_COLOR_BASE | ROW_TYPE_TEXT_ONLY;
					return nRetRowTypeValue;
				}

				/*Situation 2. color base + overlay*/
				boolean isColorBaseForFirstFeedOfThisRow = !isOverlayImage(nViewTypeForFirstFeed);
				boolean isOverlayForSecondFeedOfThisRow = isOverlayImage(nViewTypeForSecondFeed);
				if (isColorBaseForFirstFeedOfThisRow && isOverlayForSecondFeedOfThisRow)
				{
					nRetRowTypeValue = ((ROW_TYPE_COLOR_BASE | ROW_TYPE_TEXT_ONLY) << 16) | ROW_TYPE_OVERLAY;
					return nRetRowTypeValue;
				}

				/*Situation 3. color base w/o text only (different area color) + color base with text only (same area color)
				                      same primary text area, diff secondary text area
				 */
				boolean isColorBaseWithoutTextOnlyForFirstFeedOfThisRow = (isColorBase(nViewTypeForFirstFeed) && !isTextOnly(nViewTypeForFirstFeed));
				boolean isOnlyTextForSecondFeedOfThisRow = isTextOnly(nViewTypeForSecondFeed);
				if (isColorBaseWithoutTextOnlyForFirstFeedOfThisRow && isOnlyTextForSecondFeedOfThisRow)
				{
					nRetRowTypeValue = (ROW_TYPE_COLOR_BASE << 16) | (ROW_TYPE_TEXT_ONLY);
					return nRetRowTypeValue;
				}

				/*Situation 4. color base with text only (same area color) + color base w/o text only (different area color)
	                                         same primary text area, diff secondary text area
				 */
				boolean isOnlyTextForFirstFeedOfThisRow = isTextOnly(nViewTypeForFirstFeed);
				boolean isColorBaseWithoutTextOnlyForSecondFeedOfThisRow = (isColorBase(nViewTypeForSecondFeed) && !isTextOnly(nViewTypeForSecondFeed));
				if (isOnlyTextForFirstFeedOfThisRow && isColorBaseWithoutTextOnlyForSecondFeedOfThisRow)
				{
					nRetRowTypeValue = (ROW_TYPE_TEXT_ONLY << 16) | (ROW_TYPE_COLOR_BASE);
					return nRetRowTypeValue;
				}

			}

			return nRetRowTypeValue;
		}

		/**
		 * Decides whether the later of two adjacent two-item rows should have its items reversed.
		 * Both rows must be full, encodable and of column type 0.
		 */
		public static boolean needToReorderContentForOneColumn(Context context, FeedGridRow preRow, FeedGridRow row)
		{
			boolean bRet = false;
			if (null == preRow || null == row
					|| preRow.getColumnType() == 1 || row.getColumnType() == 1)
				return bRet;

			int nPreRowType = parseAndGetRowTypeForOneColumn(context, preRow);
			int nRowType = parseAndGetRowTypeForOneColumn(context, row);

			if (nPreRowType == -1 || nRowType == -1)
				return bRet;

			// excute reorder when the nPreRowType is the same as nRowType
			if (nPreRowType == nRowType)
			{
				bRet = true;
				Logger.d(LOG_TAG, "[needToReorderContentForOneColumn] the same columne type: %x", nPreRowType);
			}
			else
			{
				/*Situation 1.
				The first feed (feed0) of pre row and the first feed (feed2) of cur row are text only
				 */
				boolean isOnlyTextForFeed0OfPreRow = false;
				// Case 1: both rows have a text-only first feed, which happens only for the
				// 0x10010 encoding.
				if (nPreRowType >> 16 == ROW_TYPE_TEXT_ONLY)
					isOnlyTextForFeed0OfPreRow = true;
				boolean isOnlyTextForFeed2OfPostRow = false;
				if (nRowType >> 16 == ROW_TYPE_TEXT_ONLY)
					isOnlyTextForFeed2OfPostRow = true;
				if (isOnlyTextForFeed0OfPreRow && isOnlyTextForFeed2OfPostRow)
				{
					bRet = true;
					Logger.d(LOG_TAG, "[needToReorderContentForOneColumn] case 1. columne type: %x, %x", nPreRowType, nRowType);
				}
				else
				{
					/*Situation 2.
					The second feed (feed1) of pre row and the second feed (feed3) of current row are text only
					 */
					boolean isOnlyTextForFeed1OfPreRow = false;
					// Case 2: both rows have the text-only bit in the low half. Example: 0x1000011
					// followed by 0x100001 differ, but both low halves carry bit 0x1, so the later
					// row is reversed.
					if ((nPreRowType & ROW_TYPE_TEXT_ONLY) == ROW_TYPE_TEXT_ONLY)
						isOnlyTextForFeed1OfPreRow = true;
					boolean isOnlyTextForFeed3OfPostRow = false;
					if ((nRowType & ROW_TYPE_TEXT_ONLY) == ROW_TYPE_TEXT_ONLY)
						isOnlyTextForFeed3OfPostRow = true;

					if (isOnlyTextForFeed1OfPreRow && isOnlyTextForFeed3OfPostRow)
					{
						bRet = true;
						Logger.d(LOG_TAG, "[needToReorderContentForOneColumn] case 2. columne type: %x, %x", nPreRowType, nRowType);
					}

				}
			}

			return bRet;
		}


	}
	
	/**
	 * Holds the container views for one list row, plus the tiles in the half-width container, so
	 * getView and onMovedToScrapHeap can tell which tiles a scrapped row still holds.
	 */
	static class ViewHolder
	{
		private TouchPressedLayout m_OneColumnContainer = null;
		private TouchPressedLayout m_TwoColumnContainer = null;
		/**
		 * The tiles of the half-width container in left-to-right order, without the spacer; kept
		 * in step with that container's children after index 0.
		 */
		private ArrayList<View> m_OneColumneView = new ArrayList<View>();
		private int m_nRow;
		
		public ViewGroup getOneColumnContainer(Context context)
		{
			if (null == m_OneColumnContainer)
			{
				m_OneColumnContainer = new TouchPressedLayout(context);
				Space sp = new Space(context);
				// The spacer is always child 0, centred and as wide as the feed gap; getChildCount
				// and getView skip it.
				sp.setLayoutParams(new FrameLayout.LayoutParams(FeedGridLayoutHelper.getFeedGap(), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				m_OneColumnContainer.addView(sp);
			}
			// Layout params are set again on every call so the width follows the layout helper's
			// current full grid width.
			m_OneColumnContainer.setLayoutParams(new AbsListView.LayoutParams(FeedGridLayoutHelper.getFeedGridViewFullWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
			return m_OneColumnContainer;
		}
		
		boolean hasOneColumnContainer()
		{
			return null != m_OneColumnContainer;
		}
		
		boolean hasTwoColumnContainer()
		{
			return null != m_TwoColumnContainer;
		}
		
		public ViewGroup getTwoColumnContainer(Context context)
		{
			if (null == m_TwoColumnContainer)
				m_TwoColumnContainer = new TouchPressedLayout(context);
			m_TwoColumnContainer.setLayoutParams(new AbsListView.LayoutParams(FeedGridLayoutHelper.getFeedGridViewFullWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
			return m_TwoColumnContainer;
		}
		
		public void addTiles_TwoColumn(View... views)
		{
			// Only the first slot is used: this container shows a single full-width tile.
			m_TwoColumnContainer.addView(views[0]);
		}

		/**
		 * Adds the left and right tiles from startIndex and returns the index it really started
		 * from. getView loads images from that index, so the caller must use the returned value.
		 */
		public int addTiles_OneColumn(int startIndex, View... views)
		{
			// Starting at 0 with tiles still attached removes every child except the spacer and
			// clears the tile list.
			if (startIndex == 0 && m_OneColumnContainer.getChildCount() > 1)
			{
				final int nInvalidViewCount = m_OneColumnContainer.getChildCount() - 1;
				for(int i = 0; i < nInvalidViewCount; i++)
				{
					m_OneColumnContainer.removeViewAt(m_OneColumnContainer.getChildCount() - 1);
				}
				m_OneColumneView.clear();
			}
			/* check and sync if necessary */
			{
				View tileA = views[0];
				
				View tileB = views[1];
				
				if(startIndex == 1)
				{	
					tileA = m_OneColumneView.get(0);
				}
				
				// Both tiles are brought to the larger height level; with startIndex 1 the left
				// tile is the one kept from before.
				if ( (tileA instanceof FeedView) && (tileB instanceof FeedView))
				{
					FeedView tileL = (FeedView)tileA;
					FeedView tileR = (FeedView)tileB;
					float fHeightLevel = Math.max(tileL.getHeightLevel(), tileR.getHeightLevel());
					boolean bHeightChanged = tileL.alignHeightLevel(fHeightLevel);
					// When the kept left tile had to change height it is discarded and the new
					// left tile is added instead, so the returned index drops to 0.
					if(startIndex==1 && bHeightChanged)
					{
						m_OneColumnContainer.removeViewAt(1);
						m_OneColumneView.remove(0);
						startIndex = 0;
						FeedView tileFirst = (FeedView)views[0];
						tileFirst.alignHeightLevel(fHeightLevel);
						
					} 
					tileR.alignHeightLevel(fHeightLevel);
				}
				
			}
			
			for (int i = startIndex; i < Math.min(views.length, 2); ++i)
			{
				if (null != views[i])
				{
					// Each tile is half the full width, the left one at index 0 and the right one
					// at index 1.
					views[i].setLayoutParams(new FrameLayout.LayoutParams(FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(1), ViewGroup.LayoutParams.WRAP_CONTENT, (i == 0 ? Gravity.LEFT : Gravity.RIGHT)));
					m_OneColumnContainer.addView(views[i]);
					m_OneColumneView.add(views[i]);
                }
			}
			return startIndex;
		}

		/**
		 * Detaches recycled tiles: the full-width container is emptied, while the half-width one
		 * keeps its spacer and tiles before startIndex.
		 */
		public void onContainerRecycled(View container, int startIndex)
		{
			if(container==m_TwoColumnContainer)
			{
				m_TwoColumnContainer.removeAllViews();
			}
			else if(container==m_OneColumnContainer)
			{
				int i;
				for(i=startIndex; i<m_OneColumneView.size(); i++)
				{
					m_OneColumnContainer.removeView(m_OneColumneView.get(i));
				}
				// Trims the tile list from the end down to startIndex, matching the views just
				// removed.
				for(i=m_OneColumneView.size()-1; i>=startIndex; i--)
				{
					m_OneColumneView.remove(m_OneColumneView.size() - 1);
				}
			}
		}
		/**
		 * Reloads only the image areas each FeedView reports as failed, using the item in its
		 * FEED_DATA_KEY tag, then clears that failure record.
		 */
		public void reloadFailedImages(Context context)
		{
			final int nChild = getChildCount();
			List<FeedImageData> imageDataList;
			for (int i=0; i<nChild; i++)
			{

				View child = getView(i);
				if (null == child || !(child instanceof FeedView))
				{
					Logger.d(LOG_TAG, "[Reload] not feedView");
					continue;
				}

				FeedData feedData = (FeedData) child.getTag(FeedGridLayoutHelper.FEED_DATA_KEY);
				if (null == feedData)
				{
					Logger.d(LOG_TAG, "[Reload] col: %d, no feed data", i);
					continue;
				}

				FeedView feedView = (FeedView)child;
				List<Integer> failedImageAreas = (feedView).getFailedImageAreas();
				if (0 >= failedImageAreas.size())
				{
					Logger.d(LOG_TAG, "[Reload] col: %d, no failed image area", i);
					continue;
				}

				imageDataList = new ArrayList<FeedImageData>();
				for (int nArea : failedImageAreas)
				{
					imageDataList.add( feedData.getImageDataForArea(nArea) );
					Logger.d(LOG_TAG, "[Reload] col: %d / area: %d, FeedView", i, nArea);
				}

				loadViewImage(context, child, imageDataList);
				feedView.resetFailedImageAreas();

			}
		}
		
		void setRowIndex(int nIndex)
		{
			m_nRow = nIndex;

		}
		
		int getRowIndex()
		{
			return m_nRow;
		}
		
		int getChildCount() 
		{
			// When both containers exist the half-width one is counted, less its spacer.
			if(null != m_OneColumnContainer)
			{
				/* the first child is the spacer */
				return m_OneColumnContainer.getChildCount()-1;
			}
			else if(null != m_TwoColumnContainer)
			{
				return m_TwoColumnContainer.getChildCount();
			}
			return 0;
		}
		
		View getView(int col)
		{
			View view = null;
			if((null != m_OneColumnContainer) && col>=0 && col<m_OneColumnContainer.getChildCount()-1)
			{
				// col + 1 skips the spacer at child 0.
				view = m_OneColumnContainer.getChildAt(col+1);
			}
			else if(null!=m_TwoColumnContainer && col<m_TwoColumnContainer.getChildCount())
			{
				// The full-width container has one tile, returned for any column below its child
				// count.
				view = m_TwoColumnContainer.getChildAt(0);
			}
			else
			{
				if(null!=m_OneColumnContainer)
					Logger.d(LOG_TAG, "[remove] fail to getView at %d, %d", col, m_OneColumnContainer.getChildCount());
				else if(null!=m_TwoColumnContainer)
					Logger.d(LOG_TAG, "[remove] fail to getView at %d, %d", col, m_TwoColumnContainer.getChildCount());
				else
					Logger.d(LOG_TAG, "[remove] fail to getView at %d, no container", col);
			}
			
			return view;
		}
	}
	
	/**
	 * Row container that draws a pressed highlight over the touched feed tile and tags that tile
	 * with the span text or promotion banner under the finger, for the click handlers to read.
	 */
	static private class TouchPressedLayout extends FrameLayout implements TouchFeedbackHelper.OnTouchFeedbackListener
	{
		private final static String LOG_TAG = TouchPressedLayout.class.getSimpleName();
		private Paint m_Paint = new Paint();
		private boolean m_bPressed;
		private Rect m_ViewRect;
		private TouchFeedbackHelper mTouchFeedback;
		private FeedSpanText mSpanText;
		private FeedViewPromotion mFeedViewPromotion;
		private View mTouchView;

		public TouchPressedLayout(Context context)
		{
			super(context);
			m_Paint.setColor(context.getResources().getColor(R.color.feedview_light_pressed));
			m_bPressed = false;
			mTouchFeedback = new TouchFeedbackHelper(this);
		}

		/**
		 * Scans children from the top-most down and stops at the first feed view under the point,
		 * storing it and its bounds for the highlight. It returns false when no feed view is hit.
		 */
		private boolean findIFeedViewThroughTouch(float x, float y) {
			for (int i = getChildCount()-1; i >= 0; i--) {
				View targetView = null;
				View tmpview = getChildAt(i);
				// Child bounds and the event's coordinates are both in this layout's space, so
				// they compare directly.
				Rect rect = new Rect(tmpview.getLeft(), tmpview.getTop(), tmpview.getRight(), tmpview.getBottom());
				if (rect.contains((int)x, (int)y)) {
					if (tmpview instanceof IFeedView) {
						/* the feed view where the touch is in */
						mTouchView = tmpview;
						m_ViewRect = rect;
					}
				}

				/* get the view(SpanText/Promotion) if it is in this feedview */
				if (mTouchView != null && mTouchView instanceof  ViewGroup) {
					// The point is moved into the touched feed view's own coordinates before
					// searching inside it.
					float rx = x - mTouchView.getLeft();
					float ry = y - mTouchView.getTop();
					targetView = findTargetView((ViewGroup)mTouchView, rx, ry);
				}

				// The tag is written even when no target was found, so a target from an earlier
				// touch is cleared.
				if (null != mTouchView) {
					//put the target view in container
					mTouchView.setTag(R.id.view_touch_target, targetView);
					return true;
				}
				
			}
			// With no feed view hit and no earlier bounds, the highlight falls back to the whole
			// layout.
			if (null == m_ViewRect) {
				m_ViewRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
			} 
			return false;
		}

		/**
		 * Depth-first search, last child first, for a promotion banner or span text under the
		 * point, translating the point into each nested group's coordinates.
		 */
		private View findTargetView(ViewGroup vg, float x, float y) {
			View target = null;
			for (int i = vg.getChildCount()-1; i >= 0; i--) {
				View tmpView = vg.getChildAt(i);
				if (tmpView instanceof FeedViewPromotion) {
					// The banner hit area is the banner's dimension size measured from the view's
					// x and y, which include translation, not the view's full bounds.
					final int nBannerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.feed_promotion_banner_height);
					final int nBannerWidth = getContext().getResources().getDimensionPixelSize(R.dimen.feed_promotion_banner_width);
					Rect rect = new Rect((int)tmpView.getX(), (int)tmpView.getY(), (int)tmpView.getX() + nBannerWidth, (int)tmpView.getY() + nBannerHeight);

					if (rect.contains((int) x, (int) y)) {
						mFeedViewPromotion = (FeedViewPromotion) tmpView;
						target = mFeedViewPromotion;
						break;
					}
				} else {
					Rect rect = new Rect(tmpView.getLeft(), tmpView.getTop(), tmpView.getRight(), tmpView.getBottom());
					if (rect.contains((int) x, (int) y)) {
						if (tmpView instanceof FeedSpanText) {
							mSpanText = (FeedSpanText) tmpView;
							target = mSpanText;
							break;
						} else if (tmpView instanceof ViewGroup){
							//make another cycle
							float rx = x - tmpView.getLeft();
							float ry = y - tmpView.getTop();
							target = findTargetView((ViewGroup)tmpView, rx, ry);
						}
					}
				}
			}
			return target;
		}

		private void resetTempSpanText() {
			if (null != mSpanText) {
				mSpanText.resetClickableLink();
				mSpanText.setLongClickState(false); /* not long press when touch started */
			}
			mSpanText = null;
			mFeedViewPromotion = null;
			mTouchView = null;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {

			// Down resets the previous targets and looks up new ones; moves are ignored for
			// feedback; every other action goes to the feedback helper.
			switch(ev.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN :
					resetTempSpanText();
					if (findIFeedViewThroughTouch(ev.getX(), ev.getY())) {
						// A press on a promotion banner gets no pressed highlight.
						if (null != mFeedViewPromotion) {
							return super.dispatchTouchEvent(ev); //handle promoview directly
						}else{
							mTouchFeedback.onTouchEvent(ev);
						}

					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default :
					mTouchFeedback.onTouchEvent(ev);
					break;
			}

			// Every event still reaches the children, so the tiles' own click and long click
			// listeners fire.
			return super.dispatchTouchEvent(ev);
		}

		@Override
		protected void dispatchDraw(Canvas canvas)
		{
			super.dispatchDraw(canvas);
			if(m_bPressed)
			{
				// Drawn after the children so the pressed colour lies on top of the touched tile.
				canvas.drawRect(m_ViewRect, m_Paint);
			}
		}

		@Override
		public void onTouchDownFeedback() {
			// Redraws only when the pressed state actually changes.
			if (!m_bPressed) {
				m_bPressed = true;
				invalidate();
			}
		}

		@Override
		public void onTouchUpFeedback() {
			if (m_bPressed) {
				m_bPressed = false;
				invalidate();
			}
		}

	}

	/**
	 * -1 is never obsolete. Example: visible range 3 to 7 makes value 9 obsolete and value 5 not.
	 */
	@Override
	public boolean isTaskObsolete(int value) {
		return value != -1 && (value < m_nFirstVisibleItem || value > m_nLastVisibleItem);
	}

	/**
	 * -1 is always high priority; other values are high priority only inside the current visible
	 * range.
	 */
	@Override
	public boolean isHighPriorityTask(int value) {
		return value == -1 || (value >= m_nFirstVisibleItem && value <= m_nLastVisibleItem);
	}

	/**
	 * A row and column pair; -1 in both means no cell.
	 */
	class GridCellInfo
	{
		int m_nRow;
		int m_nCol;
	}
}

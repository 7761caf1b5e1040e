/*
 * Reveals an image onto a Graphics over about 500 ms in one of several transition styles chosen by
 * an integer kind. The single static method loops until the elapsed time reaches 500 ms. On each
 * pass it turns the elapsed time into a fraction of the image size and draws the matching part of
 * the image. The sliding kinds redraw the whole visible part on each pass. The blind, box,
 * checkerboard and in/out kinds keep the previous pass's progress in two local counters and draw
 * only the strip revealed since then. Transparent pixels are drawn over white.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class TransitionAnimation
{
	/**
	 * No case in animate handles zero, so this kind draws nothing.
	 */
	public static final int 	ANIM_NONE = 0;
	/**
	 * These kinds have no access modifier, so only classes in this package can name them; each
	 * value selects one case in animate.
	 */
	static final int			ANIM_LEFT				 = 1,
								ANIM_RIGHT 				 = 2,
								ANIM_DOWN  				 = 3,
								ANIM_UP					 = 4,
								ANIM_BLINDS_HORIZ		 = 5,
								ANIM_BLINDS_VERT		 = 6,
								ANIM_BOX_IN				 = 7,
								ANIM_BOX_OUT			 = 8,
								ANIM_CHECKBOARD_HORIZ	 = 9,
								ANIM_CHECKBOARD_VERT	 = 10,
								ANIM_LEFT_DOWN			 = 11,
								ANIM_LEFT_UP			 = 12,
								ANIM_RIGHT_DOWN			 = 13,
								ANIM_RIGHT_UP			 = 14,
								ANIM_DISOLVE			 = 15, 
								ANIM_HORIZ_IN			 = 16,
								ANIM_HORIZ_OUT			 = 17,
								ANIM_VERT_IN			 = 18,
								ANIM_VERT_OUT			 = 19;

	/**
	 * Also the number of cells per row and per column in the checkerboard kinds.
	 */
	final static int BLINDS = 6;//num of blinds

	/**
	 * Blocks the calling thread until the transition ends, because all drawing happens inside this
	 * call's loop. Destination rectangles lie within 0..width by 0..height, so the image lands at
	 * its own size at the origin of g.
	 */
	static public void animate(Graphics g, Image im, int kind)
	{


	
		// Read once; every rectangle in the loop is derived from these two sizes.
		final int width = im.getWidth(null);
		final int height = im.getHeight(null);
		
		
		
		

		long startTime = System.currentTimeMillis();
		long currentTime;
		// Used only as the time of the first pass; the loop never waits, so passes follow one
		// another as fast as drawing allows.
		final long refreshRate = 15;

		// Total duration; each case scales its progress as currentTime / endTime, so the full
		// image is reached at 500.
		final int endTime = 500;//in mili-seconds
		
		// Progress drawn by the previous pass, shared by the incremental kinds so that each pass
		// draws only the band between the old and the new progress. Only one kind runs per call,
		// so the counters never mix kinds.
		int oldBlindHeight = 0;
		int oldBlindWidth = 0;
		
		
		


		// After the first pass, time is the real elapsed time. Once 500 ms have elapsed, one last
		// frame is drawn at exactly 500 and the loop stops.
		for(currentTime = refreshRate ;currentTime <= endTime;currentTime = (currentTime == endTime) ? endTime + 1 : Math.min(System.currentTimeMillis()-startTime, endTime))
		{



			switch(kind){

				case ANIM_LEFT: 
				{
					// Width 800 at 250 ms gives 400 columns. The right-most docWidth columns of
					// the image are drawn at the left edge, so the image appears to enter from the
					// left and move right.
					int docWidth = ((int)currentTime) * width / (endTime);
					g.drawImage(im,0,0,docWidth,height,width - docWidth, 0,width,height, Color.white, null);		
				}
				break;

				case ANIM_RIGHT: 		
				{
					// Mirror of ANIM_LEFT: the left-most docWidth columns are drawn at the right
					// edge.
					int docWidth = ((int)currentTime) * width / (endTime);
					g.drawImage(im,width-docWidth,0,width,height,0, 0,docWidth,height, Color.white, null);
				}
				break;

				case ANIM_DOWN: 
				{
					// The bottom docHeight rows of the image are drawn at the top, so it appears
					// to move down into view.
					int docHeight = ((int)currentTime) * height / (endTime);
					g.drawImage(im,0,0,width,docHeight,0, height - docHeight,width,height, Color.white, null);
				}
				break;
				case ANIM_UP: 
				{
					// The top docHeight rows are drawn at the bottom, so the image rises into
					// view.
					int docHeight = ((int)currentTime) * height / (endTime);
					g.drawImage(im,0,height-docHeight,width,height,0,0 , width, docHeight, Color.white, null);
				}
				break;
				case ANIM_BLINDS_HORIZ:
				{

					// Height 600 gives six bands of 100 rows. The band height rounds up, so the
					// bands cover every row.
					int blindHeight = (height + BLINDS - 1)/BLINDS;
					// Offset reached inside each band; at 250 ms with bands of 100 rows this is
					// 50. Each band draws only the rows from the previous offset to this one.
					int drawnBlind = ((int)currentTime) * blindHeight / endTime;
					for(int i=0;	i < BLINDS; ++i){
						g.drawImage(im,
									0,
									i*blindHeight + oldBlindHeight,
									width,
									i*blindHeight+ drawnBlind,
									0,
									i*blindHeight + oldBlindHeight,
									width,
									i*blindHeight + drawnBlind,
									Color.white,null);
					}

					oldBlindHeight = drawnBlind;					
				}
				break;
				case ANIM_BLINDS_VERT:
				{

					// Same scheme as ANIM_BLINDS_HORIZ, but with six columns that widen from left
					// to right.
					int blindWidth = (width + BLINDS - 1)/BLINDS;
					int drawnBlind = ((int)currentTime) * blindWidth / endTime;
					for(int i=0;	i < BLINDS; ++i){
						g.drawImage(im,
									i*blindWidth + oldBlindWidth,
									0,
									i*blindWidth + drawnBlind,
									height,
									i*blindWidth + oldBlindWidth,
									0,
									i*blindWidth + drawnBlind,
									height,
									Color.white,null);
					}

					oldBlindWidth = drawnBlind;					
				}
				break;
				case ANIM_BOX_OUT:
				{
					int middleWidth = width / 2;
					int middleHeight = height / 2;
					// This is how far the half-size grew since the last pass; the half-size goes
					// from 0 to width/2. The halving happens first, so width 601 gives at most 300.
					// Width 600 at 250 ms gives a half-size of 150.
					int boxWidth = width/2 * ((int)currentTime) / endTime - oldBlindWidth;
					int boxHeight = height/2 * ((int)currentTime) / endTime - oldBlindHeight;


					// The four draws place rectangles around the centre using the previous
					// half-sizes (oldBlindWidth, oldBlindHeight) and their growth (boxWidth,
					// boxHeight).
					g.drawImage(im,
								middleWidth - oldBlindWidth - boxWidth,
								middleHeight - oldBlindHeight - boxHeight,
								middleWidth + oldBlindWidth,
								middleHeight + oldBlindHeight + boxHeight,
								middleWidth - oldBlindWidth - boxWidth,
								middleHeight - oldBlindHeight - boxHeight,
								middleWidth + oldBlindWidth,
								middleHeight + oldBlindHeight + boxHeight,								
								Color.white,
								null);



					g.drawImage(im,
								middleWidth + oldBlindWidth,
								middleHeight - oldBlindHeight - boxHeight,
								middleWidth + oldBlindWidth + boxWidth,
								middleHeight + oldBlindHeight + boxHeight,
								middleWidth + oldBlindWidth,
								middleHeight - oldBlindHeight - boxHeight,
								middleWidth + oldBlindWidth + boxWidth,
								middleHeight + oldBlindHeight + boxHeight,								
								Color.white,
								null);



					g.drawImage(im,
								middleWidth - oldBlindWidth,
								middleHeight - oldBlindHeight - boxHeight,
								middleWidth + oldBlindWidth,
								middleHeight - oldBlindHeight,
								middleWidth - oldBlindWidth,
								middleHeight - oldBlindHeight - boxHeight,
								middleWidth + oldBlindWidth,
								middleHeight - oldBlindHeight,								
								Color.white,
								null);

					
					g.drawImage(im,
								middleWidth - oldBlindWidth,
								middleHeight + oldBlindHeight,
								middleWidth + oldBlindWidth,
								middleHeight + oldBlindHeight + boxHeight,
								middleWidth - oldBlindWidth,
								middleHeight + oldBlindHeight,
								middleWidth + oldBlindWidth,
								middleHeight + oldBlindHeight + boxHeight,								
								Color.white,
								null);					


										
					// After these updates the counters hold the half-sizes drawn so far, which the
					// next pass uses as its inner edge.
					oldBlindWidth += boxWidth;					
					oldBlindHeight += boxHeight;					

				}
				break;
				case ANIM_BOX_IN:
				{
					// The growth figures match ANIM_BOX_OUT, but here the strips start at the
					// outer edges and move inward. At 500 ms the counters reach half the size, so
					// opposite strips meet at the centre. Width 600 at 250 ms means the outer 150
					// columns on each side are drawn.
					int boxWidth = width/2 * ((int)currentTime) / endTime - oldBlindWidth;
					int boxHeight = height/2 * ((int)currentTime) / endTime - oldBlindHeight;

					//left strip
					g.drawImage(im,
								oldBlindWidth,
								oldBlindHeight,
								oldBlindWidth+boxWidth,
								height-oldBlindHeight,
								oldBlindWidth,
								oldBlindHeight,
								oldBlindWidth+boxWidth,
								height-oldBlindHeight,								
								Color.white,
								null);

					//right strip					
					g.drawImage(im,
								width-oldBlindWidth-boxWidth,
								oldBlindHeight,
								width-oldBlindWidth,
								height-oldBlindHeight,
								width-oldBlindWidth - boxWidth,
								oldBlindHeight,
								width-oldBlindWidth,
								height-oldBlindHeight,								
								Color.white,
								null);


					//upper strip
					g.drawImage(im,
								oldBlindWidth+boxWidth,
								oldBlindHeight,
								width-oldBlindWidth-boxWidth,
								oldBlindHeight+boxHeight,
								oldBlindWidth+boxWidth,
								oldBlindHeight,
								width-oldBlindWidth-boxWidth,
								oldBlindHeight+boxHeight,
								Color.white,
								null);

					//bottom strip
					g.drawImage(im,
								oldBlindWidth+boxWidth,
								height-oldBlindHeight-boxHeight,
								width-oldBlindWidth-boxWidth,
								height-oldBlindHeight,
								oldBlindWidth+boxWidth,
								height-oldBlindHeight-boxHeight,
								width-oldBlindWidth-boxWidth,
								height-oldBlindHeight,
								Color.white,
								null);					
					oldBlindWidth += boxWidth;					
					oldBlindHeight += boxHeight;					
				}
				break;
				
				case ANIM_CHECKBOARD_HORIZ:
				{
					// Rounds down, unlike the blinds: width 605 gives cells of 100 columns.
					int cellWidth = width/BLINDS;
					int cellHeight = height/BLINDS;



					int cellDeltaWidth = cellWidth * ((int)currentTime) / endTime;

					// Rows are handled in pairs. The inner ++i makes each outer pass cover one
					// aligned row and the row below it, so six rows take three passes.
					for(int i=0;	i < BLINDS; ++i){
						for(int j = 0;j < BLINDS;++j){
							g.drawImage(im,
										j*cellWidth + oldBlindWidth,
										i*cellHeight,
										j*cellWidth + oldBlindWidth + cellDeltaWidth,
										(i+1)*cellHeight,
										j*cellWidth + oldBlindWidth,
										i*cellHeight,
										j*cellWidth + oldBlindWidth + cellDeltaWidth,
										(i+1)*cellHeight,
										Color.white,null);
						}

						++i;

						// The second row of a pair is shifted left by half a cell. The extra
						// seventh cell covers the half cell left open at the right edge.
						for(int k = 0;k < (BLINDS + 1);++k){
							g.drawImage(im,
										k*cellWidth + oldBlindWidth - cellWidth/2,
										i*cellHeight,
										k*cellWidth + oldBlindWidth + cellDeltaWidth - cellWidth/2,
										(i+1)*cellHeight,
										k*cellWidth + oldBlindWidth - cellWidth/2,
										i*cellHeight,
										k*cellWidth + oldBlindWidth + cellDeltaWidth - cellWidth/2,
										(i+1)*cellHeight,
										Color.white,null);
						}

					}

					// Kept for the next pass as the offset inside each cell where drawing starts.
					oldBlindWidth = cellDeltaWidth;					


				}
				break;

				case ANIM_CHECKBOARD_VERT:
				{
					int cellWidth = width/BLINDS;
					int cellHeight = height/BLINDS;



					// Cell height 100 at 250 ms gives 50.
					int cellDeltaHeight = cellHeight * ((int)currentTime) / endTime;

					// Columns are paired through the second ++j, and rows advance by one. This
					// also relies on BLINDS being even.
					for(int i=0;	i <= BLINDS; ++i){
						// even columns aligned, odd columns shifted up by half a cell
						for(int j = 0;j < BLINDS;++j){
							g.drawImage(im,
										j*cellWidth,
										i*cellHeight + oldBlindHeight,
										(j+1)*cellWidth,
										i*cellHeight + oldBlindHeight + cellDeltaHeight,
										j*cellWidth,
										i*cellHeight + oldBlindHeight,
										(j+1)*cellWidth,
										i*cellHeight + oldBlindHeight + cellDeltaHeight,
										Color.white,null);

							// This ++j moves to the shifted column of the pair, so the loop's own
							// ++j then reaches the next aligned column.
							++j;

							g.drawImage(im,
										j * cellWidth,
										i*cellHeight + oldBlindHeight - cellHeight/2,
										(j+1)* cellWidth,
										i*cellHeight + oldBlindHeight + cellDeltaHeight - cellHeight/2,
										j * cellWidth,
										i*cellHeight + oldBlindHeight - cellHeight/2,
										(j+1)* cellWidth,
										i*cellHeight + oldBlindHeight + cellDeltaHeight - cellHeight/2,
										Color.white,null);
						}

					}

					oldBlindHeight = cellDeltaHeight;					


				}
				break;
				
				case ANIM_LEFT_DOWN:
				{
					// Both sizes grow at the same rate, so the revealed corner keeps the image's
					// proportions; width 800 and height 600 at 250 ms give 400 by 300.
					int cellWidth = width * ((int)currentTime) / endTime;
					int cellHeight = height * ((int)currentTime) / endTime;


					// The bottom-left corner of the image is drawn at the top-right of the area,
					// so the image moves in leftward and downward.
					g.drawImage(im,
								width - cellWidth,
								0,
								width,
								cellHeight,
								0,
								height - cellHeight,
								cellWidth,
								height,
								Color.white,
								null);


				}
				break;
				case ANIM_LEFT_UP:
				{
					int cellWidth = width * ((int)currentTime) / endTime;
					int cellHeight = height * ((int)currentTime) / endTime;


					// The top-left corner of the image is drawn at the bottom-right, so the image
					// moves in leftward and upward.
					g.drawImage(im,
								width - cellWidth,
								height-cellHeight,
								width,
								height,
								0,
								0,
								cellWidth,
								cellHeight,
								Color.white,
								null);


				}
				break;
				case ANIM_RIGHT_DOWN:
				{
					int cellWidth = width * ((int)currentTime) / endTime;
					int cellHeight = height * ((int)currentTime) / endTime;


					// The bottom-right corner is drawn at the top-left, so the image moves in
					// rightward and downward.
					g.drawImage(im,
								0,
								0,
								cellWidth,
								cellHeight,
								width - cellWidth,
								height - cellHeight,
								width,
								height,
								Color.white,
								null);


				}
				break;
				case ANIM_RIGHT_UP:
				{
					int cellWidth = width * ((int)currentTime) / endTime;
					int cellHeight = height * ((int)currentTime) / endTime;


					// The top-right corner is drawn at the bottom-left, so the image moves in
					// rightward and upward.
					g.drawImage(im,
								0,
								height - cellHeight,
								cellWidth,
								height,
								width - cellWidth,
								0,
								width,
								cellHeight,
								Color.white,
								null);


				}
				break;
				case ANIM_DISOLVE:
				break;				
				case ANIM_HORIZ_IN:
				{
					// Rows revealed from each of the top and bottom edges; height 600 at 250 ms
					// gives 150, and at 500 ms the two bands meet at row 300.
					int blindHeight = height/2 * ((int)currentTime) / endTime;


					// The top band grows downward from the last drawn row, and the second draw
					// mirrors it upward from the bottom.
					g.drawImage(im,
								0,
								oldBlindHeight,
								width,
								blindHeight,
								0,
								oldBlindHeight,
								width,
								blindHeight,
								Color.white,
								null);

					g.drawImage(im,
								0,
								height - blindHeight,
								width,
								height-oldBlindHeight,
								0,
								height - blindHeight,
								width,
								height-oldBlindHeight,
								Color.white,
								null);
					oldBlindHeight = blindHeight;

				}
				break;
				case ANIM_HORIZ_OUT:
				{
					// Rows revealed on each side of the middle row; each pass adds one band above
					// and one below, between the old and new offsets.
					int blindHeight = height/2 * ((int)currentTime) / endTime;


					g.drawImage(im,
								0,
								height/2-blindHeight,
								width,
								height/2-oldBlindHeight,
								0,
								height/2-blindHeight,
								width,
								height/2-oldBlindHeight,
								Color.white,
								null);

					g.drawImage(im,
								0,
								height/2+oldBlindHeight,
								width,
								height/2+blindHeight,
								0,
								height/2+oldBlindHeight,
								width,
								height/2+blindHeight,
								Color.white,
								null);
					oldBlindHeight = blindHeight;

				}
				break;
				case ANIM_VERT_IN:
				{
					// Columns revealed from each of the left and right edges, growing toward the
					// centre.
					int blindWidth = width/2 * ((int)currentTime) / endTime;


					g.drawImage(im,
								oldBlindWidth,
								0,
								blindWidth,
								height,
								oldBlindWidth,
								0,
								blindWidth,
								height,
								Color.white,
								null);

					g.drawImage(im,
								width-blindWidth,
								0,
								width-oldBlindWidth,
								height,
								width-blindWidth,
								0,
								width-oldBlindWidth,
								height,
								Color.white,
								null);
					oldBlindWidth = blindWidth;

				}
				break;
				case ANIM_VERT_OUT:
				{
					// Columns revealed on each side of the middle column, growing outward.
					int blindWidth = width/2 * ((int)currentTime) / endTime;


					g.drawImage(im,
								width/2-blindWidth,
								0,
								width/2-oldBlindWidth,
								height,
								width/2-blindWidth,
								0,
								width/2-oldBlindWidth,
								height,
								Color.white,
								null);

					g.drawImage(im,
								width/2+oldBlindWidth,
								0,
								width/2+blindWidth,
								height,
								width/2+oldBlindWidth,
								0,
								width/2+blindWidth,
								height,
								Color.white,
								null);
					oldBlindWidth = blindWidth;

				}				
				break;
				// ANIM_NONE and any value without a case draw nothing, yet the loop still runs for
				// the full 500 ms.
				default:
			}

		}
	}


	


}

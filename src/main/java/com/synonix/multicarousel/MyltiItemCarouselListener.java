package com.synonix.multicarousel;

/**
 * Receives the new item index once the carousel settles on a different position.
 */
public interface MyltiItemCarouselListener {
	void multiItemCarouselScrolled(int position);
}

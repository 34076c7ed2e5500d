package com.solberen.bidder;

/**
 * The auction side of an ad request, which AdServerAdRequest subclasses may adjust.
 */
class AuctionRequest {
}

@if score64 V c matches ..4
    score64 players set IND c 3
    @endif
